package com.miladex.storage.model;

/**
 * Drive-style file entry. The folder MIME type marks a folder.
 */
public class GFile {
    public static final String FOLDER_MIMETYPE = "application/vnd.google-apps.folder";

    public String kind;

    // file ID
    public String id;

    // file name
    public String name;

    // MIME type
    public String mimeType;

    // file size
    public long size;

    // URL for thumbnail
    public String thumbnailLink;

    // ID of the parent folders which contain the file
    public String[] parents;

    public GFile() {

    }

    public GFile(String kind, String id, String name, String mimeType, long size, String thumbnailLink, String[] parents) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.thumbnailLink = thumbnailLink;
        this.parents = parents;
    }

    /**
     * The match ignores case. A null mimeType gives false, not an exception.
     */
    public boolean isFolder() {
        return FOLDER_MIMETYPE.equalsIgnoreCase(mimeType);
    }
}
