/*
 * Shows the recordings in one location folder. newInstance stores the folder path and a
 * justFinishEdit flag under the keys "f" and "a"; onAttach copies "a" into refreshOnResume, and
 * onResume uses it to run one delayed refresh. While file events are registered, the subscriber
 * removes files that are gone from the cloud and adds newly finished files, and refreshes rows on
 * duration updates. loadContent builds the adapter only once.
 */
package com.miladex.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.cybrook.trackview.R;
import app.navigation.ErrorLogger;
import app.navigation.Navigator;

import com.miladex.map.RecordingManager;
import com.miladex.model.Recording;
import com.miladex.storage.event.LocationHistoryNextFileEvent;
import com.miladex.storage.event.LocationHistoryUpdateDurationEvent;

import events.EventBus;
import events.RecordingDownloadEvent;

import java.io.File;

public class LocationHistoryFragment extends RecordingListFragment {
    private boolean refreshOnResume = false;

    Handler handler = new Handler();

    public static LocationHistoryFragment newInstance(String folderPath, boolean justFinishEdit) {
        Bundle args = new Bundle();
        args.putString("f", folderPath);
        args.putBoolean("a", justFinishEdit);
        LocationHistoryFragment fragment = new LocationHistoryFragment();
        // fileType 1 is set on the instance directly and is not stored in the arguments bundle.
        fragment.fileType = 1;
        fragment.setArguments(args);
        return fragment;
    }

    private EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(RecordingDownloadEvent e) {
            // When the file is gone from the cloud, the entry is removed by the recording's base
            // file name, since the adapter keys items by name, not full path.
            if (e.getStatus() == RecordingDownloadEvent.STATUS_GONE) {
                // The recording is looked up by id in the DAO, and File.getName keeps only the
                // last path part: "/a/b/trip" becomes "trip".
                Recording recording = app.daoHelper.recordingDao.
                        load(e.getRecordingId());
                adapter.removeItem(new File(recording.getFilename()).getName());
                refreshItems();
            }
        }

        public void onEventMainThread(LocationHistoryNextFileEvent e) {
            // The event's filename is added as given, then the rows are refreshed.
            adapter.addItem(e.filename);
            refreshItems();
        }

        public void onEventMainThread(LocationHistoryUpdateDurationEvent e) {
            refreshItems();
        }
    };

    @Override
    protected void registerFileEvents() {
        EventBus.register(eventListener);
    }

    @Override
    protected void unregisterFileEvents() {
        EventBus.unregister(eventListener);
    }

    @Override
    protected void loadContent() {
        // cloudStorage is set on every call, even when the adapter already exists. The early
        // return keeps the existing adapter and its items.
        cloudStorage = RecordingManager.getInstance();

        if (adapter != null) {
            return;
        }

        adapter = new LocationHistoryAdapter(getHostContext(), _recyclerView, this, currentFolder);

        // Items are set only when the folder has files, so an empty folder starts with an empty
        // adapter.
        if (cloudStorage.getFileCount(currentFolder) > 0) {
            adapter.setItems(cloudStorage.getFilePaths(currentFolder));
        }
        _recyclerView.setLongClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments refreshOnResume stays false, and a missing "a" key also reads as
            // false.
            refreshOnResume = args.getBoolean("a");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before posting, so the delayed _ptrFrameLayout.autoRefresh() call runs once per
        // justFinishEdit, not on every resume.
        if (refreshOnResume) {
            refreshOnResume = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _ptrFrameLayout.autoRefresh();
                }
            }, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void deleteFile(int position) {
        // The path comes from the adapter at this position. Any exception during lookup or delete
        // is logged and not rethrown.
        try {
            String itemPath = adapter.getItemPath(position);
            cloudStorage.delete(itemPath, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onFileAction(String fileName, View view) {
        // Only taps on the preview view act. Taps on other views in the row do nothing here.
        if (view.getId() == R.id.preview) {
            // A file only in the cloud opens a preview through RecordingManager. Any other state
            // opens location playback.
            if (RecordingTypes.getState(fileName, 1) == RecordingTypes.REMOTE) {
                RecordingManager.getInstance().openPreview(fileName);
            } else {
                Navigator.openLocationPlayback(getHostContext(), fileName);
            }
        }
    }

}
