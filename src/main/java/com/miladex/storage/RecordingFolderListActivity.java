/*
 * Hosts a folder list, using CloudFolderListFragment for list type 0 and
 * LocationFolderListFragment for any other value. finishListener, registered in onCreate and
 * unregistered in onDestroy, answers a ReportEvent by posting a FinishEvent and then finishing. A
 * back press leaves the fragment's selection mode if active and closes the activity otherwise.
 */
package com.miladex.storage;

import android.os.Bundle;

import app.cybrook.trackview.R;

import com.miladex.base.VFragmentActivity;

import events.EventBus;
import events.FinishEvent;
import events.ReportEvent;

import app.navigation.FragmentUtils;

public class RecordingFolderListActivity extends VFragmentActivity {
    private int listType;
    private EventBus.EventSubscriber finishListener = new EventBus.EventSubscriber() {
        // Posts FinishEvent before finishing, so other subscribers hear of it while this activity
        // is still registered.
        public void onEventMainThread(ReportEvent e) {
            EventBus.post(new FinishEvent());
            finish();
        }
    };

    CloudFolderListBaseFragment fragment;

    private void initFragment() {
        if (0 == listType) {
            fragment = new CloudFolderListFragment();
        } else {
            fragment = new LocationFolderListFragment();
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

        // Read before initContent, which picks the fragment from it; a missing extra means 0.
        listType = getIntent().getIntExtra("com.miladex.EXTRA_RECORDING_TYPE", 0);
        EventBus.register(finishListener);

        initContent();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(finishListener);

        super.onDestroy();
    }

    @Override
    protected void initContent() {
        initFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }
}
