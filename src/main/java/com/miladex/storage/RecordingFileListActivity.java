/*
 * Hosts the file list for one recording folder and picks the fragment from the list type in the
 * launch intent. onCreate reads the folder name, type and from-map flag before initContent builds
 * the fragment, sets the folder name as title and subscribes titleListener. A later CountEvent
 * retitles the action bar as name plus count. A back press leaves the fragment's selection mode if
 * active, and finishes the activity otherwise.
 */
package com.miladex.storage;

import android.os.Bundle;

import app.cybrook.trackview.R;

import com.miladex.base.VFragmentActivity;

import events.EventBus;

import app.navigation.FragmentUtils;

public class RecordingFileListActivity extends VFragmentActivity {
    private String folderName;
    private boolean fromMap;
    private int listType;
    /**
     * A folder named "Front" with a count of 12 gives the title "Front (12)".
     */
    private EventBus.EventSubscriber titleListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(CountEvent e) {
            getSupportActionBar().setTitle(folderName + " (" + e.count + ")");
        }
    };

    public static class CountEvent {
        public int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }

    RecordingListFragment fragment;

    private void initFragment() {
        // Type 0 shows RecordingListFragment; any other value shows LocationHistoryFragment, which
        // the field type requires to be a RecordingListFragment.
        if (0 == listType) {
            fragment = RecordingListFragment.newInstance(folderName);
        } else {
            fragment = LocationHistoryFragment.newInstance(folderName, fromMap);
        }
        FragmentUtils.addFragment(this, fragment);
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses once finishing has begun.
        if (isFinishing()) {
            return;
        }

        if (fragment != null && fragment.isSelectionMode()) {
            fragment.exitSelectionMode();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before initContent, which builds the fragment from them; a
        // missing type defaults to 0 and a missing flag to false.
        folderName = getIntent().getStringExtra("com.miladex.EXTRA_RECORDING_FOLDER");
        listType = getIntent().getIntExtra("com.miladex.EXTRA_RECORDING_TYPE", 0);
        fromMap = getIntent().getBooleanExtra("com.miladex.EXTRA_RECORDING_FROM_MAP", false);

        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(titleListener);
    }

    @Override
    protected void initContent() {
        initFragment();

        // Starts with the bare folder name; titleListener adds the count once a CountEvent
        // arrives.
        getSupportActionBar().setTitle(folderName);

        EventBus.register(titleListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }
}
