package com.miladex.storage;

/**
 * The sync state of a recording file, as the rows show it:
 * 0 on the device only (can be uploaded), 1 in the cloud only (needs a download),
 * 2 uploading, 3 on the device and in the cloud, 4 downloading.
 * The type is the kind of recording: 0 video, 1 location.
 */
public class RecordingTypes {
    public static final int LOCAL = 0;
    public static final int REMOTE = 1;
    public static final int UPLOADING = 2;
    public static final int SYNCED = 3;
    public static final int DOWNLOADING = 4;

    private RecordingTypes() {
    }

    public static int getState(String path, int type) {
        if (path == null) {
            return LOCAL;
        }
        return CloudSync.getInstance().getState(type, path);
    }

    /**
     * 1 for a file that is only in the cloud, else the store's own storage type.
     */
    public static int resolveStorageType(String path, int storageType) {
        return getState(path, storageType) == REMOTE ? 1 : storageType;
    }
}
