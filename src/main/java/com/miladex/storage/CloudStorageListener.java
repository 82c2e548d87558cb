/*
 * Callbacks and queries that a storage screen provides to the cloud storage code. They cover
 * showing and removing recordings, loading indicators, mapping cloud paths to local paths and
 * reporting synced files. They also supply folder, sort order, search, token and account details.
 */
package com.miladex.storage;

import com.miladex.model.Recording;
import com.miladex.storage.model.CloudFile;

import java.util.List;

public interface CloudStorageListener {
    void                   showRecordings(List<Recording> recordings, boolean scrollToTop);

    void                   updatePreview(String fileName, int width, int height);

    Recording              findRecording(String fileName);

    String                 getLocalPath(final String cloudPath);

    void                   setLocalPath(String file);

    void                   onFileSynced(CloudFile cloudFile, Recording recording, boolean downloaded);

    String                 getSortOrder();

    String                 getFolderName();

    String                 getFolderPath();

    void                   showLoading();

    void                   hideLoading();

    int                    getItemCount();

    String                 getCurrentFolderId();

    void                   clear();

    void                   onRefresh();

    void                   removeRecording(String fileName);

    String                 getSearchText();

    String                 getToken();

    String                 getAccountEmail();

    String                 getRootFolderId();
}
