/*
 * Runs a two-way video call for either side. initViews decides the role: with no device it is the
 * callee of an accepted call and builds the peer Device from the caller data the app holds;
 * otherwise it is the caller. setupUi then either attaches the remote view and starts the local
 * call (callee) or starts the outgoing call and preloads ads (caller). The local camera preview is
 * a SurfaceView in _localCtn, created by enableVideoUi and removed by onVideoDisabled. A
 * CallEndedEvent on the bus ends the call without notifying the peer, while cleanup with
 * notifyPeer sends "userhangup" to the other side.
 */
package com.miladex.call;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.cybrook.trackview.R;

import com.miladex.ads.AdsManager;
import com.miladex.base.AppPrefs;
import com.miladex.base.CallCommand;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.call.view.CallLeftBar;
import com.miladex.main.devices.Device;

import app.navigation.ErrorLogger;
import app.navigation.ViewUtils;

import analytics.Analytics;

import events.EventBus;

import org.webrtc.videoengine.VideoCaptureAndroid;

public class VideoCallActivity extends BaseVideoActivity {
    public static class CallEndedEvent {
    }

    EventBus.EventSubscriber busListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(CallEndedEvent event) {
            endCall(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        EventBus.register(this.busListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this.busListener);

        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // A null device marks an accepted incoming call. The Device built here stands for the
        // caller, and its model field holds the caller's name.
        if (device == null) {
            this.isCallee = true;

            device = new Device();
            device.name = AppPrefs.getLastUsername();
            device.model = this.app.getCallerName();
            device.jid = this.app.getCallerJid();
        } else {
            this.isCallee = false;
        }

        // Dual video, a dual-mode bottom bar and a two-way left bar set this screen apart from
        // CallActivity's single-video setup.
        this.dualVideo = true;
        bottomBar.setDualMode(true);
        this._leftBar.setMode(CallLeftBar.MODE_TWO_WAY);
        enableVideoUi();
        onCallStarted();

        // For the callee, the loading overlay is hidden at once and the bottom bar shown. The
        // tasks posted for 1800 ms and 4000 ms then run hideLoadingTask and hideBarsTask, so the
        // bars auto-hide about 4 seconds after the screen opens.
        if (this.isCallee) {
            this.handler.postDelayed(this.hideLoadingTask, 1800);
            ViewUtils.setVisible(_loadingContainer, false);
            ViewUtils.setVisible(_bottomBarWrapper, true);
            this.handler.postDelayed(this.hideBarsTask, 4000);
        }
    }

    /**
     * Empty hook called from initViews once the video UI is enabled.
     */
    void onCallStarted() {
    }

    /** Opened for an accepted incoming call (no device extra): the caller is the app's. */
    @Override
    boolean startsWithoutDevice() {
        return ((VieApplication) getApplication()).getCallerJid() != null;
    }

    @Override
    protected void enableVideoUi() {
        updatePreviewSize();
        // A new SurfaceView is created on each call, so calling enableVideoUi after
        // onVideoDisabled gives a fresh preview surface. Media-overlay Z order places it above
        // other SurfaceViews in the window.
        this.localPreview = new SurfaceView(this);
        this.localPreview.setZOrderMediaOverlay(true);

        // -1 is MATCH_PARENT for both dimensions, so the preview fills the container that
        // updatePreviewSize has sized.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        try {
            this._localCtn.removeAllViews();
            this._localCtn.addView(this.localPreview, params);
            VideoCaptureAndroid.setLocalPreview(this.localPreview.getHolder());
        } catch (Exception e) {
            Analytics.logError("ERR_SURFACE_ADDVIEW");
            ErrorLogger.report(e);
        }

        ViewUtils.setVisible(this._localCtn, true);
        ViewUtils.setVisible(this.localPreview, true);
    }

    @Override
    void setupUi() {
        super.setupUi();

        if (this.isCallee) {
            setupRemoteView();
            this.app.startLocalCall();
        } else {
            // Caller side
            tryStartCall();
            AdsManager.getInstance().preloadAds();
        }
    }

    void onCallEnded() {

    }

    @Override
    protected void sendAudio(boolean enabled) {
        this.app.setAudioSend(enabled);
    }

    @Override
    void onCallCleanup(boolean notifyPeer) {
        // The peer's jid depends on the role: the callee sends to the caller jid the app stored,
        // and the caller sends to the current call peer.
        if (notifyPeer) {
            if (this.isCallee) {
                CallCommand.send(this.app.getCallerJid(), "userhangup");
            } else {
                CallCommand.send(this.app.getCallPeer(), "userhangup");
            }
        }

        // Runs whether or not the peer was notified.
        onCallEnded();
    }

    @Override
    protected void onVideoDisabled() {
        this._localCtn.removeAllViews();
        ViewUtils.setVisible(this._localCtn, false);
        ViewUtils.setVisible(this.localPreview, false);
        this.localPreview = null;
    }

    void updatePreviewSize() {
        int height = TrackViewApp.getDimensionPixels(R.dimen.preview_height);
        int width = TrackViewApp.getDimensionPixels(R.dimen.preview_width);
        // Landscape or tablet uses preview_width as the width and preview_height as the height,
        // and portrait swaps them. For example, with 160 px and 120 px, landscape gets 160 wide by
        // 120 high and portrait gets 120 wide by 160 high.
        if (DeviceFeatures.isLandscape() || DeviceFeatures.isTabletLayout()) {
            this._localCtn.getLayoutParams().width = width;
            this._localCtn.getLayoutParams().height = height;
            return;
        }
        this._localCtn.getLayoutParams().width = height;
        this._localCtn.getLayoutParams().height = width;
    }

    @Override
    protected void initHdSwitch() {
        // Same guard as CallActivity: when the device disables the HD switch, the base setup is
        // skipped entirely.
        if (!DeviceFeatures.isHdSwitchDisabled()) {
            super.initHdSwitch();
        }
    }
}
