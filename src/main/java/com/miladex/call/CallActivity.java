/*
 * Runs the outgoing call screen on top of BaseVideoActivity in single-video mode: the bottom bar
 * is not in dual mode and the local preview is cleared. Setup saves the camera's md and sd modes
 * for later restore and turns them off, starts the call, begins a task that repeats every 10
 * seconds, and preloads ads. onCallCleanup stops that repeating task. The nested event classes
 * carry no data and serve only as bus message types.
 */
package com.miladex.call;

import android.os.Bundle;

import app.cybrook.trackview.R;

import com.miladex.ads.AdsManager;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.FeatureGate;
import com.miladex.camera.CameraController;

import events.EventBus;

import org.webrtc.videoengine.VideoCaptureAndroid;

public class CallActivity extends BaseVideoActivity {
    public static class CallConnectedEvent {

    }
    public static class CallClosedEvent {

    }
    /** Slides the call screen's left bar in or out. */
    public static class ToggleLeftBarEvent {
    }
    /** Asks the call screen's left bar to re-read its state. */
    public static class LeftBarRefreshEvent {
    }
    EventBus.EventSubscriber busListener = new EventBus.EventSubscriber() {

    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Both restore prefs are written every time, even when neither mode is on, so a later restore
     * sees false rather than an older value. The modes are switched off and applied only when at
     * least one of them was on.
     */
    private void applyCameraState() {
        AppPrefs.setMdModeRestore(CameraController.isMdMode());
        AppPrefs.setSdModeRestore(CameraController.isSdMode());
        if (CameraController.isMdMode() || CameraController.isSdMode()) {
            CameraController.getInstance().setMdMode(false);
            CameraController.getInstance().setSdMode(false);
            CameraController.getInstance().applyModes();
            AppSession.getInstance().setFlag("c_lmm", false);
            AppSession.getInstance().setFlag("c_lms", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this.busListener);

        isCallee = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this.busListener);

        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Passing null detaches any local preview surface, since this screen shows no local video.
        VideoCaptureAndroid.setLocalPreview(null);
        bottomBar.setDualMode(false);
    }

    @Override
    void setupUi() {
        super.setupUi();

        // Runs before tryStartCall, so both modes are already off when the call begins.
        applyCameraState();

        // Start call
        tryStartCall();
        this.handler.postDelayed(this.keepAliveTask, 10 * 1000);

        AdsManager.getInstance().preloadAds();
    }

    @Override
    protected void initHdSwitch() {
        if (!DeviceFeatures.isHdSwitchDisabled()) {
            super.initHdSwitch();
        }
    }

    // Repeats every 10 seconds until the call is cleaned up
    Runnable keepAliveTask = new Runnable() {
        // Each run reschedules itself, so one pending copy stays queued until onCallCleanup
        // removes it with removeCallbacks.
        public void run() {
            FeatureGate.runIfFlagOn();
            handler.postDelayed(CallActivity.this.keepAliveTask, 10 * 1000);
        }
    };

    {
        new Runnable() {
            public void run() {
                CallActivity.this.hideBars();
            }
        };
    }

    @Override
    void onCallCleanup(boolean notifyPeer) {
        this.handler.removeCallbacks(this.keepAliveTask);
    }
}
