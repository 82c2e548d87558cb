package com.miladex.storage.event;

/**
 * The sync state of a file of the given type (0 video, 1 location) changed: an upload or a
 * download started, moved on or ended. Lists rebind their rows.
 */
public class FileUpdateEvent {
    int type;
    String file;

    public FileUpdateEvent(int type, String file) {
        this.type = type;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public String getFile() {
        return file;
    }
}
