package com.miladex.storage.model;

/**
 * A file entry of the cloud drive, as the drive's JSON gives it (Drive v3 field names; "size"
 * comes quoted and Gson reads it into the long). The folder MIME type marks a folder.
 */
public class CloudFile {
    public static final String FOLDER_MIMETYPE = "application/vnd.google-apps.folder";

    String kind;
    String id;
    String name;
    String mimeType;
    long size;
    String thumbnailLink;
    String[] parents;

    public CloudFile() {
    }

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String[] getParents() {
        return parents;
    }

    public boolean isFolder() {
        return FOLDER_MIMETYPE.equalsIgnoreCase(mimeType);
    }
}
