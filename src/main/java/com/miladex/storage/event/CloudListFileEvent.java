/*
 * Carries the outcome of listing a cloud location: an integer result code, the path that was
 * listed, and the CloudFile entries found there, each replaceable through its setter.
 */
package com.miladex.storage.event;

import com.miladex.storage.model.CloudFile;

import java.util.List;

public class CloudListFileEvent {
    int result;
    String path;
    /**
     * Kept by reference as passed in, so later changes to the list show through the getter;
     * nothing here checks it for null.
     */
    List<CloudFile> cloudFileList;

    public CloudListFileEvent(int result, String path, List<CloudFile> cloudFileList) {
        this.result = result;
        this.path = path;
        this.cloudFileList = cloudFileList;
    }

    public List<CloudFile> getCloudFileList() {
        return cloudFileList;
    }

    public String getPath() {
        return path;
    }

    public int getResult() {
        return result;
    }

    public void setCloudFileList(List<CloudFile> cloudFileList) {
        this.cloudFileList = cloudFileList;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
