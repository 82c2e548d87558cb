/*
 * Adds folder handling to the file-list base: it loads folder paths from storage into the adapter
 * and keeps rows and the empty view current. cloudEventListener, registered from onCreate to
 * onDestroy, reloads or patches the list on bus events about downloads, deletions, sync, device
 * removal and cloud login. Subclasses supply the adapter, views, folder key and path, type and
 * empty view, and loadContent builds the adapter once. A delete tapped on the selection bar opens
 * a confirm dialog; onConfirmDelete counts the files, deletes each selected folder's files and
 * then the folder, shows a toast and leaves selection mode.
 */
package com.miladex.storage;

import android.os.Bundle;
import android.view.View;

import app.cybrook.trackview.R;

import analytics.Analytics;

import butterknife.OnClick;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.storage.event.CloudDisableEvent;
import com.miladex.storage.event.CloudLoginEvent;
import com.miladex.storage.event.CloudSynced;
import com.miladex.storage.event.CloudTokenRefreshEvent;
import com.miladex.storage.event.DeviceRemoved;

import events.EventBus;
import events.RecordingDeleteEvent;
import events.RecordingDownloadEvent;
import events.RecordingEvent;
import events.TypeChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.navigation.ViewUtils;

public abstract class CloudFolderListBaseFragment extends CloudFileListBaseFragment implements ViewUtils.DeleteDialogListener {
    /**
     * Starts at 0, so the first shouldRefresh call returns true.
     */
    private long lastRefreshTime = 0;
    abstract void initAdapter();
    abstract void initViews();
    abstract String getFolderKey();
    abstract String getFolderPath();


    /**
     * Throttles to once per 10000 ms and stores the time only on success. With the last refresh at
     * 20000, a call at 25000 returns false and keeps 20000; a call at 30001 returns true and
     * stores 30001.
     */
    private boolean shouldRefresh() {
        long time = System.currentTimeMillis();
        if (time - lastRefreshTime > 10000) {
            lastRefreshTime = time;
            return true;
        }
        return false;
    }

    protected EventBus.EventSubscriber cloudEventListener = new EventBus.EventSubscriber() {
        // A download event carrying a file appends it; one without a file only rebinds rows. Both
        // are ignored until loadContent() has created the adapter.
        public void onEventMainThread(RecordingDownloadEvent event) {
            if (event.getType() == getType() && adapter != null) {
                if (event.getFile() != null) {
                    adapter.addItem(event.getFile());
                } else {
                    refreshItems();
                }
                updateEmptyState();
            }
        }

        // Only events for this fragment's folder path refresh storage, and the shouldRefresh
        // throttle drops any that arrive within 10 s of the last one.
        public void onEventMainThread(RecordingEvent event) {
            if (getFolderPath().equals(event.getPath()) && shouldRefresh()) {
                cloudStorage.refresh(false);
                refreshItems();
                updateEmptyState();
            }
        }

        // Matches on the folder key, not the path, then removes the single file from storage
        // before rebinding.
        public void onEventMainThread(RecordingDeleteEvent event) {
            if (getFolderKey().equals(event.getFolder())) {
                cloudStorage.removeFile(event.getPath());
                refreshItems();
                updateEmptyState();
            }
        }

        public void onEventMainThread(TypeChangedEvent event) {
            if (event.getType() == getType()) {
                if (adapter != null) {
                    loadFolders();
                }
            }
        }

        // Ends the pull-to-refresh spinner as soon as sync arrives, rather than at the 10000 ms
        // timeout set in the base class.
        public void onEventMainThread(CloudSynced event) {
            if (event.getType() == getType()) {
                loadFolders();
                if (_ptrFrameLayout != null) {
                    _ptrFrameLayout.refreshComplete();
                }
            }
        }

        public void onEventMainThread(DeviceRemoved event) {
            if (adapter != null && event.getType() == getType()) {
                adapter.removeDevice(event.getDevice());
                updateEmptyState();
            }
        }

        // Every bar posts to the same bus, so comparing the bar keeps this fragment from acting on
        // another screen's bar.
        public void onEventMainThread(MultiSelectionBar.SelectionEvent e) {
            if (e.bar == _multiBar) {
                onSelectionBarAction(e);
            }
        }

        public void onEventMainThread(CloudLoginEvent event) {
            hideCloudSyncView();
        }

        public void onEventMainThread(CloudTokenRefreshEvent event) {
            updateCloudSyncView(true);
        }

        public void onEventMainThread(CloudDisableEvent event) {
            loadFolders();
        }
    };

    /**
     * The view is set GONE for both values of animated; CloudTokenRefreshEvent and
     * hideCloudSyncView both land here.
     */
    public void updateCloudSyncView(boolean animated) {
        _cloudSyncView.setVisibility(View.GONE);
    }

    /**
     * Replaces the base null-checked version with a call through updateCloudSyncView.
     */
    protected void hideCloudSyncView() {
        updateCloudSyncView(false);
    }

    @OnClick(R.id.text_cloud_sync)
    void onCloudSyncClick() {
        CloudSync.openSetup(getHostActivity());
        Analytics.logEvent("BAR_USE_CLOUD_STORAGE");
    }

    /**
     * A null or empty file list returns before removeFolder, so such a folder entry stays. The
     * loop walks a copy, so it is unaffected if delete changes the list getFilePaths returned.
     */
    void deleteFolder(String folderPath) {
        List<String> files = cloudStorage.getFilePaths(folderPath);
        if (files == null || files.size() == 0) {
            return;
        }

        List<String> filesCopy = new ArrayList<>(files);
        for (String filePath : filesCopy) {
            cloudStorage.delete(filePath, true);
        }
        cloudStorage.removeFolder(folderPath);
    }

    /**
     * Sorts the selected positions and deletes from highest to lowest: a selection of {5, 2, 7}
     * becomes [2, 5, 7] and folders are deleted at 7, then 5, then 2.
     */
    void deleteSelectedFolders() {
        int pos = selection.size();
        if (pos <= 0) {
            return;
        }

        List<Integer> ids = new ArrayList<>(selection.getSelectedIds());
        Collections.sort(ids);

        for (pos--; pos >= 0; pos--) {
            int id = ids.get(pos);
            String folderPath = adapter.getItemPath(id);
            deleteFolder(folderPath);
        }
    }

    /**
     * Casts the adapter to FolderListAdapter, so subclasses reaching this must install that
     * adapter type.
     */
    int countSelectedFiles() {
        int count = 0;
        for (int pos : selection.getSelectedIds()) {
            String folderPath = adapter.getItemPath(pos);
            count += ((FolderListAdapter) adapter).countFiles(folderPath);
        }
        return count;
    }

    /**
     * Counts before deleting so the toast reports the number of files that existed, e.g. folders
     * with 3 and 4 files give 7.
     */
    void deleteSelectedRecordings() {
        int count = countSelectedFiles();
        deleteSelectedFolders();

        TrackViewApp.showToast(TrackViewApp.getFormattedString(R.string.recordings_deleted, count), 0);
        exitSelectionMode();
    }

    /**
     * Only cancel and delete are acted on; other actions, such as upload, fall through the switch.
     */
    void onSelectionBarAction(MultiSelectionBar.SelectionEvent e) {
        switch (e.action) {
            case MultiSelectionBar.SelectionEvent.ACTION_CANCEL:
                exitSelectionMode();
                break;

            case MultiSelectionBar.SelectionEvent.ACTION_DELETE:
                Analytics.logEventValue("BT_DELETE_FOLDER", selection.size());
                showDeleteConfirm();
                break;
        }
    }

    /**
     * The dialog text depends on whether auto-upload is allowed; confirming calls onConfirmDelete
     * on this fragment.
     */
    void showDeleteConfirm() {
        String title = TrackViewApp.getStringRes(R.string.delete_folder_title);
        String text = getContext().getResources().getString(AppPrefs.canAutoUpload()?
                R.string.delete_recording_text :
                R.string.delete_local_recording_text
        );

        ViewUtils.showDeleteDialog(getHostActivity(), title, text, this);
    }

    @Override
    public void onConfirmDelete() {
        deleteSelectedRecordings();
    }

    /**
     * Runs after the base method and hides the upload button and divider, which it had set from
     * the preference.
     */
    @Override
    protected void enterSelectionMode(int position) {
        super.enterSelectionMode(position);

        _multiBar.setUploadBtVis(false);
        _multiBar.setVerticalBarVis(false);
    }

    /**
     * initViews runs on each call, but the adapter and the first folder load happen only while
     * adapter is still null.
     */
    @Override
    protected void loadContent() {
        initViews();

        if (null == adapter) {
            initAdapter();

            _recyclerView.setLongClickable(true);
            loadFolders();
        }
    }

    /**
     * Zero items hides the pull-to-refresh frame and shows the empty view; otherwise the frame is
     * shown and the empty view hidden. It reads adapter directly.
     */
    protected void updateEmptyState() {
        if (adapter.getDataCount() == 0) {
            showEmptyView();
            _ptrFrameLayout.setVisibility(View.GONE);
        } else {
            _ptrFrameLayout.setVisibility(View.VISIBLE);
            _emptyVw.hide();
        }
    }

    abstract void showEmptyView();

    /**
     * Replaces the adapter's items with the full folder list from storage, then updates the empty
     * state.
     */
    protected void loadFolders() {
        if (null == adapter) {
            return;
        }

        List<String> folders = cloudStorage.listFolders();
        adapter.setItems(folders);
        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.register(cloudEventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(cloudEventListener);

        super.onDestroy();
    }

    /**
     * Rebinds rows and rechecks the empty state each time the fragment resumes, to show changes
     * made while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshItems();

        hideCloudSyncView();
        updateEmptyState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
