package com.miladex.storage;

import app.cybrook.trackview.R;

import com.miladex.base.LocalRecordings;

/**
 * Folder list for video recordings (type 0), one folder per device, from LocalRecordings.
 */
public class CloudFolderListFragment extends CloudFolderListBaseFragment {

    @Override
    void initAdapter() {
        adapter = new FolderListAdapter(getHostContext(), _recyclerView, this);
    }

    @Override
    void initViews() {
        cloudStorage = LocalRecordings.getInstance();
    }

    @Override
    void showEmptyView() {
        _emptyVw.setContent(false, R.drawable.ic_recording_empty,
                R.string.empty_view_no_recording_title,
                R.string.empty_view_no_recording_message, 0, null);
    }

    @Override
    int getType() {
        return 0;
    }

    @Override
    String getFolderPath() {
        // The push key prefix of new video recordings.
        return "new_recording::";
    }

    @Override
    String getFolderKey() {
        return "delete_recording::";
    }
}
