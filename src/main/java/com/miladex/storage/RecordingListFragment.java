/*
 * Lists the recording files of one storage folder, whose path arrives as argument "f", through a
 * FileListAdapter and supports multi-selection upload and delete. Two subscribers live from
 * onCreate to onDestroy. fileEventListener refreshes the list on file updates, cloud syncs, folder
 * changes and cloud disabling, and turns selection-bar actions into uploads, a delete confirmation
 * or an exit from selection mode. removalListener drops rows whose download reports them gone. A
 * tap outside selection mode goes through StoragePermissionHelper, unless the device skips storage
 * permission, and ends in onFileAction. onFileAction plays, shares or downloads a file according
 * to its RecordingTypes state. List sizes are posted as RecordingFileListActivity.CountEvent.
 */
package com.miladex.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.ViewUtils;

import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.ShareHelper;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.model.Recording;
import com.miladex.permission.PermissionManager;
import com.miladex.storage.event.CloudDisableEvent;
import com.miladex.storage.event.CloudSynced;
import com.miladex.storage.event.FileUpdateEvent;

import app.network.NetworkMonitor;

import analytics.Analytics;
import events.EventBus;
import events.RecordingDownloadEvent;
import events.StorageFolderEvent;

import playback.PlaybackHelper;

import dialogs.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingListFragment extends CloudFileListBaseFragment implements ViewUtils.DeleteDialogListener {
    /**
     * Matched against FileUpdateEvent.getType and passed to RecordingTypes.getState during upload;
     * getType separately returns -1.
     */
    protected int fileType = 0;

    /**
     * Set by onFileAction just before openPreview, which downloads this path.
     */
    String pendingPreviewPath = null;

    /**
     * The folder stored under "f" is read back into currentFolder in onAttach.
     */
    public static RecordingListFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("f", path);

        RecordingListFragment fragment = new RecordingListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called by the confirm dialog from showDeleteDialog; deletion only happens through this path.
     */
    @Override
    public void onConfirmDelete(){
        onDeleteConfirmed();
    }

    protected EventBus.EventSubscriber fileEventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(FileUpdateEvent event) {
            if (fileType == event.getType())
                refreshItems();
        }

        // _ptrFrameLayout may be null when no view exists, hence the check before stopping the
        // pull-to-refresh spinner.
        public void onEventMainThread(CloudSynced event) {
            onCloudSynced(event);
            if (_ptrFrameLayout != null)
                _ptrFrameLayout.refreshComplete();
        }

        public void onEventMainThread(StorageFolderEvent event) {
            if (event.getStorageType() == cloudStorage.getStorageType()) {
                refreshFileList();
            }
        }

        public void onEventMainThread(MultiSelectionBar.SelectionEvent event) {
            switch (event.action) {
                case MultiSelectionBar.SelectionEvent.ACTION_UPLOAD:
                    Analytics.logEvent("BT_UPLOAD_RECORDINGS", selection.size());
                    // Either clause sends the user to showUploadDialog. For example, on mobile
                    // data with isUploadUseMobileData false, the second clause is true and the
                    // dialog asks about mobile data. When canAutoUpload is false, mobile data is
                    // allowed and there is no connection, neither clause holds and the upload is
                    // attempted directly.
                    if ((AppPrefs.canAutoUpload() && !NetworkMonitor.isConnected()) ||
                            (!AppPrefs.isUploadUseMobileData() && !NetworkMonitor.isWifi())) {
                        // Not connected, or not WiFi.
                        showUploadDialog();
                    } else {
                        uploadSelectedFiles();
                        exitSelectionMode();
                    }
                    break;
                case MultiSelectionBar.SelectionEvent.ACTION_DELETE:
                    Analytics.logEvent("BT_DELETE_RECORDINGS", selection.size());
                    // Only the dialog is shown here; files are removed once onConfirmDelete runs.
                    showDeleteDialog(selection.size());
                    break;
                case MultiSelectionBar.SelectionEvent.ACTION_CANCEL:
                    exitSelectionMode();
                    break;
            }
        }

        public void onEventMainThread(CloudDisableEvent event) {
            refreshFileList();
        }
    };

    /**
     * Removes the files, toasts the count and leaves selection mode, in that order.
     */
    private void onDeleteConfirmed() {
        removeSelectedItems();
        String text = TrackViewApp.getFormattedString(R.string.recordings_deleted, selection.size());
        TrackViewApp.showToast(text, Toast.LENGTH_SHORT);
        exitSelectionMode();
    }

    private void showDeleteDialog(int num) {
        String title = TrackViewApp.getFormattedString(R.string.delete_recording_title, Integer.toString(num));
        // The message changes with canAutoUpload.
        String msg = getContext().getResources().
                        getString(AppPrefs.canAutoUpload() ? R.string.delete_recording_text:
                                                             R.string.delete_local_recording_text);
        ViewUtils.showConfirmDialog(getHostActivity(), title, msg, this);
    }

    private void showShareAlert() {
        String title = TrackViewApp.getStringRes(R.string.share_alert_title);
        ViewUtils.showAlertDialog(getHostActivity(), title);
    }

    private void showUploadDialog() {
        final AlertDialogBuilder dialog = DialogFactory.create(getHostActivity());
        // The title is chosen from the current connection, so the dialog can differ from the
        // clause that opened it.
        if (!NetworkMonitor.isConnected()) {
            // Not connected
            dialog.setTitle(R.string.upload_no_network_dialog_title);
            dialog.setMessage(R.string.upload_no_network_dialog_text);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            // The String cast picks the setNegativeButton overload that takes a label, here null.
            dialog.setNegativeButton((String) null, null);
        } else {
            // Use mobile data
            dialog.setTitle(R.string.upload_use_mobile_data_dialog_title);
            dialog.setMessage(R.string.upload_use_mobile_data_dialog_text);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    uploadSelectedFiles();
                    exitSelectionMode();
                    dialog.dismiss();
                }
            });
            // Cancel leaves selection mode without uploading anything.
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    exitSelectionMode();
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private void removeItem(int pos) {
        deleteFile(pos);
    }

    private void removeSelectedItems() {
        int num = selection.size();
        if (num <= 0) return;

        // Selected ids {5, 2, 8} sort to [2, 5, 8], and the loop below deletes 8, then 5, then 2.
        List<Integer> indexList = new ArrayList<>(selection.getSelectedIds());
        Collections.sort(indexList);

        // Remove from the highest position down so the lower positions stay valid
        for (int i = num -1; i >= 0;  i--) {
            removeItem(indexList.get(i));
        }
    }

    /**
     * Registered through registerFileEvents. On STATUS_GONE it loads the recording by id and
     * removes its row by bare file name before refreshing.
     */
    private EventBus.EventSubscriber removalListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(RecordingDownloadEvent event) {
            if (event.getStatus() == RecordingDownloadEvent.STATUS_GONE)
            {
                Recording recording = VieApplication.daoHelper.recordingDao.load(event.getRecordingId());
                adapter.removeItem(new File(recording.getFilename()).getName());
                refreshItems();
            }
        }
    };

    /**
     * Called by StoragePermissionHelper.handlePermissionResult when the user denies but a
     * rationale may still be shown.
     */
    void onPermissionDenied() {
        Logger.log("PERMISSION", "onDownloadDenied");
        PermissionManager.showRequestPermissionDialog(getHostActivity());
    }

    /**
     * Called when the denial leaves no rationale; it shows the same dialog as onPermissionDenied.
     */
    void onPermissionDeniedPermanently() {
        Logger.log("PERMISSION", "onDownloadDenied");
        PermissionManager.showRequestPermissionDialog(getHostActivity());
    }

    protected void registerFileEvents() {
        EventBus.register(removalListener);
    }

    /**
     * Proceeding at once makes PermissionRetryAction.proceed request the storage permissions
     * again.
     */
    void onPermissionRetry(permissions.dispatcher.PermissionRequest rationale) {
        rationale.proceed();
    }

    protected void unregisterFileEvents() {
        EventBus.unregister(removalListener);
    }

    protected void refreshFileList() {
        // Does nothing until loadContent has made the adapter and onAttach has set currentFolder.
        if (adapter == null || currentFolder == null) return;

        List<String> list = cloudStorage.getFilePaths(currentFolder);

        adapter.setItems(list);
        // A null path list posts a count of 0.
        EventBus.post(new RecordingFileListActivity.CountEvent(list == null ? 0 : list.size()));
    }

    protected void onCloudSynced(CloudSynced event) {
        if (event.getType() == cloudStorage.getStorageType()) {
            refreshFileList();
        }
    }

    // Returns the number of files that could not be queued for upload
    protected int uploadSelectedFiles() {
        // A disabled upload returns 0, the same as a run with no failures.
        if (!DeviceFeatures.isUploadEnabled()) return 0;

        int num = selection.size();
        if (num <= 0) {
            return 0;
        }

        List<Integer> indexList = new ArrayList<>(selection.getSelectedIds());
        Collections.sort(indexList);

        int toUploadCount = 0;
        int failedCount = 0;
        // Only LOCAL files are queued; other states and null paths are skipped and counted in
        // neither total. Example: three selected, one LOCAL queued, one LOCAL refused, one REMOTE.
        // That run shows the can_not_upload toast for 1 and the upload_start toast, and returns 1.
        for (int i = 0; i < num; i++) {
            String filename = adapter.getItemPath(indexList.get(i));
            if (filename == null) continue;

            int state = RecordingTypes.getState(filename, fileType);
            if (state == RecordingTypes.LOCAL) {
                if (cloudStorage.startUpload(filename, 0))
                    toUploadCount++;
                else
                    failedCount++;
            }
        }

        if (failedCount > 0) {
            String text = TrackViewApp.getFormattedString(R.string.can_not_upload, failedCount);
            TrackViewApp.showToast(text, Toast.LENGTH_SHORT);
        }

        if (toUploadCount > 0) {
            String text = TrackViewApp.getStringRes(R.string.upload_start);
            TrackViewApp.showToast(text, Toast.LENGTH_SHORT);
        }

        return failedCount;
    }

    @Override
    int getType() {
        return -1;
    }

    @Override
    protected void onItemClicked(int pos, View v) {
        // super runs first, so a click handled as selection stops here and opens nothing.
        super.onItemClicked(pos, v);
        if (isSelectionMode())
            return;

        String path = adapter.getItemPath(pos);
        if (path == null) return;

        if (DeviceFeatures.skipsStoragePermission())
            onFileAction(path, v);
        else
            StoragePermissionHelper.requestPreviewPermission(this, path, v);
    }

    @Override
    protected void loadContent() {
        // The adapter is created only once; later calls leave it and its items as they are.
        if (adapter != null)
            return;

        adapter = new FileListAdapter(getHostActivity(), _recyclerView, this, currentFolder);

        int fileNumber = cloudStorage.getFileCount(currentFolder);
        // An empty folder leaves the new adapter without items.
        if (fileNumber > 0)
            adapter.setItems(cloudStorage.getFilePaths(currentFolder));

        _recyclerView.setLongClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null)
            currentFolder = args.getString("f");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerFileEvents adds removalListener; subclasses can override both register and
        // unregister as a pair.
        EventBus.register(fileEventListener);
        registerFileEvents();
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(fileEventListener);
        unregisterFileEvents();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the helper match request code 1 and run or drop the pending file action.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts the last index, not the size: 5 items post 4, and no adapter posts 0.
        EventBus.post(new RecordingFileListActivity.CountEvent(getLastItemIndex()));
    }

    protected void deleteFile(int index) {
        // Failures are logged and swallowed so one bad delete does not stop removeSelectedItems'
        // loop.
        try {
            String filePath = adapter.getItemPath(index);
            cloudStorage.delete(filePath, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    protected void onFileAction(String path, View v) {
        // State is always read with type 0 here, not fileType.
        int state = RecordingTypes.getState(path, 0);
        int id             = v.getId();
        // On TV any click previews. REMOTE starts a download, DOWNLOADING is ignored, and other
        // states play.
        if (DeviceFeatures.isTv()) {
            Analytics.logEvent("BT_RECORDING_PREVIEW", state);
            if (state == RecordingTypes.REMOTE) {
                pendingPreviewPath = path;
                openPreview();
            } else if (state == RecordingTypes.DOWNLOADING) {
                // still downloading
                return;
            } else {
                PlaybackHelper.play(getHostActivity(), path);
            }
        } else if (id == R.id.preview) {
            Analytics.logEvent("BT_RECORDING_PREVIEW", state);
            if (state == RecordingTypes.REMOTE) {
                pendingPreviewPath = path;
                openPreview();
            } else {
                PlaybackHelper.play(getHostActivity(), path);
            }
        } else if (id == R.id.share) {
            Analytics.logEvent("BT_SHARE_VIDEO", state);
            // A REMOTE recording is not on the device, so an alert is shown instead of sharing.
            boolean isNeedBackup = (state == RecordingTypes.REMOTE);
            if (isNeedBackup) {
                showShareAlert();
            } else {
                ShareHelper.shareVideo(getHostActivity(), path);
            }
        }
    }

    public int getLastItemIndex() {
        if (adapter == null)
            return 0;
        // An empty adapter gives -1.
        return adapter.getItemCount() -1;
    }

    void openPreview() {
        cloudStorage.download(pendingPreviewPath);
    }
}
