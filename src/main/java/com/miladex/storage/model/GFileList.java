/*
 * Holds one page of a file listing as public fields: kind, next-page token and the file entries.
 * size and isEmpty both treat a null list as empty.
 */
package com.miladex.storage.model;

import java.util.List;

public class GFileList {
    public String kind;
    public String nextPageToken;
    public List<GFile> files;

    public GFileList() {
    }

    public boolean isEmpty() {
        return files == null || files.size() == 0;
    }

    public int size() {
        return files == null ? 0 : files.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints kind, token and count; a null list shows as 0 and a null token as null.
        sb.append("GFileList ").append(kind).append(" ").append(nextPageToken).append(" ").append(files == null ? 0 : files.size());
        return sb.toString();
    }

    public GFileList(String kind, String nextPageToken, List<GFile> files) {
        this.kind = kind;
        this.nextPageToken = nextPageToken;
        this.files = files;
    }
}
