package com.miladex.base;

import java.util.List;

/**
 * A store of recordings grouped in folders (one folder per device), whose files may also be kept
 * in the cloud drive. Files are named by their file name; folders by the device name.
 */
public interface CloudStorage {
    /** 0 for video recordings, 1 for location recordings. */
    int getStorageType();

    /** Reads the files again; with syncCloud the cloud listing is fetched again too. */
    void refresh(boolean syncCloud);

    List<String> listFolders();

    int getFileCount(String folder);

    /** The file names of a folder, newest first; empty for an unknown folder. */
    List<String> getFilePaths(String folder);

    /** Deletes the file from the device and, with syncWithCloud, from the cloud. */
    void delete(String filename, boolean syncWithCloud);

    /** Drops the file from the list without touching the device or the cloud. */
    void removeFile(String filename);

    /** Drops a folder that no longer holds files, here and in the cloud. */
    void removeFolder(String folder);

    /** Queues the upload of a file on the device; false when it cannot be queued. */
    boolean startUpload(String filename, int offset);

    /** Fetches a file that is only in the cloud. */
    void download(String filename);
}
