/*
 * Shows the recordings screen as a segmented control whose segments each hold a cloud file list: a
 * video list first when video is enabled, then a location list when location is enabled. The event
 * subscriber is registered in onCreate and unregistered in onDestroy. While registered, it
 * rebuilds the segments when a subscription becomes active and shows the indicator at position 1
 * on reload events. onViewCreated binds the views, then builds the segments, so _segmentControl is
 * set before setupSegments or the selection listener touch it. Switching segments ends selection
 * mode on the segment being left, so edit state never carries over.
 */
package com.miladex.storage;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.cybrook.trackview.R;

import app.navigation.FragmentUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miladex.base.AppPrefs;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.billing.PurchaseManager;
import com.miladex.view.SegmentControlView;

import events.EventBus;
import events.ReloadEvent;

public class RecordingFragment extends BaseFragment {
    @BindView(R.id.segment_control) SegmentControlView _segmentControl;

    private CloudFileListBaseFragment videoFragment;
    private CloudFileListBaseFragment locationFragment;

    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(HeaderView.HeaderSection section) {
            throw null;
        }

        public void onEventMainThread(ReloadEvent event) {
            _segmentControl.showIndicator(1);
        }

        // Rebuilds only when the device is subscribed. removeAllSegments runs first so
        // setupSegments, which always adds again, does not duplicate segments; each rebuild
        // creates new fragment instances. Losing a subscription leaves the current segments in
        // place.
        public void onEventMainThread(PurchaseManager.SubscriptionChangedEvent event) {
            if (DeviceFeatures.isSubscribed()) {
                _segmentControl.removeAllSegments();
                setupSegments();
            }
        }
    };

    public void cancelCurrentSelection() {
        CloudFileListBaseFragment fragment = getCurrentCloudFragment();
        if (fragment != null && fragment.isSelectionMode())
            fragment.exitSelectionMode();
    }

    /**
     * Returns null when no segment is current. The cast holds because setupSegments only adds
     * CloudFolderListFragment and LocationFolderListFragment, both stored as
     * CloudFileListBaseFragment.
     */
    CloudFileListBaseFragment getCurrentCloudFragment() {
        Fragment baseFragment = _segmentControl.getCurrentFragment();
        if (baseFragment == null) return null;
        return (CloudFileListBaseFragment) baseFragment;
    }

    public boolean isEditMode() {
        CloudFileListBaseFragment fragment = getCurrentCloudFragment();
        return fragment != null && fragment.isSelectionMode();
    }

    /**
     * Segment order depends on the flags. Both enabled gives video then location, and only the
     * video fragment goes through prepareFragment. Video disabled makes location the only segment,
     * and it is prepared instead. Both disabled adds no segments, but the selection listener is
     * still set.
     */
    void setupSegments() {
        if (!DeviceFeatures.isVideoDisabled()) {
            videoFragment = new CloudFolderListFragment();
            FragmentUtils.prepareFragment(getHostActivity(), videoFragment);
            _segmentControl.addSegment(getResources().getString(R.string.video), R.drawable.ic_segment_video, R.drawable.ic_segment_video_selected, videoFragment);
        }

        if (!DeviceFeatures.isLocationDisabled()) {
            locationFragment = new LocationFolderListFragment();
            if (DeviceFeatures.isVideoDisabled()) {
                // Without a video segment the location segment comes first
                FragmentUtils.prepareFragment(getHostActivity(), locationFragment);
            }
            _segmentControl.addSegment(getResources().getString(R.string.location), R.drawable.ic_segment_location, R.drawable.ic_segment_location_selected, locationFragment);
        }

        _segmentControl.setSelectionChangeListener(new SegmentControlView.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(int from, int to) {
                // `from` is the segment being left; its selection is dropped before the new one
                // shows.
                Fragment baseFragment = _segmentControl.getFragment(from);
                if (baseFragment != null && baseFragment instanceof CloudFileListBaseFragment) {
                    CloudFileListBaseFragment fragment = (CloudFileListBaseFragment) baseFragment;
                    if (fragment.isSelectionMode()) {
                        fragment.exitSelectionMode();
                    }
                }
                baseFragment = _segmentControl.getFragment(to);
                // Picking the location list counts as visiting the sub-tour, so the indicator
                // stays hidden on later views through isRecordingSubTourClicked.
                if (baseFragment instanceof LocationFolderListFragment) {
                    AppPrefs.markRecordingSubTourClicked();
                    _segmentControl.hideIndicator(1);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_recording_cloud;
        // Registered here rather than in onViewCreated, so events can reach the subscriber before
        // ButterKnife has bound _segmentControl.
        EventBus.register(eventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A finishing host gets no segments and no indicator.
        if (getHostActivity().isFinishing()) return;
        setupSegments();
        // The indicator appears only while isFirstTlr holds and the location segment has never
        // been picked.
        if (AppPrefs.isFirstTlr() && !AppPrefs.isRecordingSubTourClicked()) {
            _segmentControl.showIndicator(1);
        }
    }

    public static class Placeholder {
    }
}
