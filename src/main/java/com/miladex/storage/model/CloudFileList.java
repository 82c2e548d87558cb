/*
 * Holds one page of a cloud file listing: the files, a kind string and the token for the next
 * page. getFileIds joins up to MAX_ID_NUM file IDs with commas, and size and isEmpty treat a null
 * list as empty.
 */
package com.miladex.storage.model;

import java.util.List;

public class CloudFileList {
    List<CloudFile> files;
    String kind;
    String nextPageToken;
    /**
     * Caps how many IDs getFileIds joins; files past the first 50 are left out.
     */
    public static final int MAX_ID_NUM = 50;

    public String getFileIds() {
        // Returns null rather than an empty string when there are no files.
        if (this.files == null || this.files.size() == 0) {
            return null;
        }
        StringBuilder fileIds = new StringBuilder();
        int fileSize = Math.min(MAX_ID_NUM, this.files.size());
        for (int i = 0; i < fileSize; i++) {
            // No comma goes after the last ID, so files a, b, c give a,b,c; with 70 files only the
            // first 50 appear.
            if (i == fileSize-1) {
                fileIds.append(this.files.get(i).getId());
            } else {
                fileIds.append(this.files.get(i).getId()).append(",");
            }
        }
        return fileIds.toString();
    }

    public List<CloudFile> getFiles() {
        return files;
    }

    public String getKind() {
        return kind;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public boolean isEmpty() {
        return files == null || files.size() == 0;
    }

    public void setFiles(List<CloudFile> files) {
        this.files = files;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
    public int size() {
        return files == null ? 0 : files.size();
    }
}
