/*
 * Carries the outcome of an upload: an integer result code, the local path of the source file, and
 * the CloudFile describing the uploaded item.
 */
package com.miladex.storage.event;

import com.miladex.storage.model.CloudFile;

public class CloudUploadFileEvent {
    int result;
    String localPath;
    /**
     * May be replaced after construction through setFile, like the other two fields.
     */
    CloudFile file;

    public CloudUploadFileEvent(int result, String localPath, CloudFile file) {
        this.result = result;
        this.localPath = localPath;
        this.file = file;
    }

    public CloudFile getFile() {
        return file;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getResult() {
        return result;
    }

    public void setFile(CloudFile file) {
        this.file = file;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
