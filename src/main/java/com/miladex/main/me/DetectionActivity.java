/*
 * Drives a settings screen where the user toggles motion and sound detection, picks the front or
 * back camera, and taps a preview area to start or stop live view through the shared
 * CameraController instance. Both detection switches share one listener that dispatches on the
 * switch tag and posts the change to the main-thread handler after a short delay. liveViewActive
 * links these paths: it decides whether a detection change is applied to the running camera or
 * only stored, and whether a camera switch restarts the preview. onResume resets it to false,
 * onPause stops live view, and an event subscriber registered in onCreate and unregistered in
 * onDestroy re-reads switch states.
 */
package com.miladex.main.me;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.cybrook.trackview.R;

import app.navigation.ViewUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.VFragmentActivity;
import com.miladex.remote.ControlContainer;
import com.miladex.remote.DeviceStatus;
import com.miladex.camera.CameraController;
import com.miladex.view.ObservableFrameLayout;

import analytics.Analytics;

import events.BottomBarRefreshEvent;
import events.EventBus;

public class DetectionActivity extends VFragmentActivity {
    @BindView(R.id.control_motion_detection) ControlContainer _motionDetection;
    @BindView(R.id.control_sound_detection) ControlContainer _soundDetection;
    @BindView(R.id.control_container) View _controlContainer;
    @BindView(R.id.tap_tv) TextView _tapTv;
    @BindView(R.id.camera_title) TextView _cameraTv;
    @BindView(R.id.front_rb) RadioButton _frontCb;
    @BindView(R.id.back_rb) RadioButton _backCb;
    @BindView(R.id.camera_container) ObservableFrameLayout _localContainer;
    @BindView(R.id.camera_iv) View _cameraIv;

    /**
     * Read once in setupViews; updateCameraSelection hides the back-camera choice when it equals
     * 1.
     */
    private int cameraCount;
    private CameraController cameraManager = CameraController.getInstance();
    /**
     * Main-looper handler used for the delayed detection changes and for re-enabling the preview
     * area after a tap.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the preview area shows live view; flipped by each tap on the preview area and
     * cleared on resume.
     */
    private boolean liveViewActive = false;

    @Override protected int getLayoutId() {
        return R.layout.activity_detection;
    }

    /**
     * Shared by both detection switches. The switch tag must be an Integer equal to one of the two
     * container ids: any other Integer is ignored, and a null or non-Integer tag makes the cast
     * throw.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tag = (int) buttonView.getTag();
            switch (tag) {
                case R.id.control_motion_detection:
                    setMotionDetection(isChecked);
                    break;
                case R.id.control_sound_detection:
                    setSoundDetection(isChecked);
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        EventBus.register(eventSubscriber);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override protected void onPause() {
        // Drops a pending re-enable of the preview area; updateCameraSelection in onResume makes
        // it clickable again instead.
        mainHandler.removeCallbacks(enableLocalContainerRunnable);
        if(liveViewActive) {
            stopLiveView();
        }
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        refreshDetectionSwitches();
        updateCameraSelection();
        // Live view was stopped in onPause if it was on, so the flag, hint text and camera icon
        // return to the idle state here.
        liveViewActive = false;
        _tapTv.setText(R.string.tap_start_live_view);
        ViewUtils.setVisible(_cameraIv, true);
    }

    @Override
    protected void setupViews() {
        cameraCount = Camera.getNumberOfCameras();

        _motionDetection.setTitle(R.string.motion_detection);
        _motionDetection.setLeftDrawable(R.drawable.ic_motion_detection_config);
        _motionDetection.setSwitchClicked(checkedChangeListener);

        _soundDetection.setTitle(R.string.sound_detection);
        _soundDetection.setLeftDrawable(R.drawable.ic_sound_detection_config);
        _soundDetection.setSwitchClicked(checkedChangeListener);

        getSupportActionBar().setTitle(R.string.motion_sound_detection);
        // On extra-large TV layouts a click on the whole row is forwarded to that row's
        // onRowClicked.
        if(DeviceFeatures.isTvXLarge()) {
            _motionDetection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _motionDetection.onRowClicked();
                }
            });
            _soundDetection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _soundDetection.onRowClicked();
                }
            });
        }

        // Simulated builds hide the detection controls and the camera title.
        if (DeviceFeatures.isSimulatedBuild()) {
            ViewUtils.setVisible(_controlContainer, false);
            ViewUtils.setVisible(_cameraTv, false);
        }
    }

    /**
     * Reads the stored flags from CameraController; called on resume and on each subscribed event,
     * so the switches follow changes made elsewhere.
     */
    void refreshDetectionSwitches() {
        _motionDetection.setSwitchChecked(CameraController.isMotionDetectionEnabled());
        _soundDetection.setSwitchChecked(CameraController.isSoundDetectionEnabled());
    }

    void updateCameraSelection() {
        // With exactly one camera only the front choice is shown and checked; otherwise the stored
        // back-camera preference picks the checked button. Example: 2 cameras and isDefaultBackCam
        // true checks back_rb.
        if (cameraCount == 1) {
            ViewUtils.setVisible(_backCb, false);
            _frontCb.setChecked(true);
        } else {
            if (AppPrefs.isDefaultBackCam()) {
                _backCb.setChecked(true);
            } else {
                _frontCb.setChecked(true);
            }
        }
        // Also lifts any click block left by onCameraClicked whose re-enable runnable was removed
        // in onPause.
        _localContainer.setClickable(true);
    }

    /**
     * The change is posted with a delay of the anim_speed_fast integer resource in milliseconds,
     * and liveViewActive is read when the runnable runs, not when the switch flips: with live view
     * on, applyMotionDetection acts on the running camera, otherwise setMotionDetectionEnabled
     * only stores the choice.
     */
    void setMotionDetection(final boolean enable) {
        Analytics.logEvent("ENABLE_MD", enable, true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveViewActive) {
                    cameraManager.applyMotionDetection(enable);
                } else {
                    cameraManager.setMotionDetectionEnabled(enable);
                }
            }
        }, TrackViewApp.getAppResources().getInteger(R.integer.anim_speed_fast));
    }

    /**
     * Same delayed path as setMotionDetection, using the sound detection calls and its own
     * analytics event.
     */
    void setSoundDetection(final boolean enable) {
        Analytics.logEvent("ENABLE_SD", enable, true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveViewActive) {
                    cameraManager.applySoundDetection(enable);
                } else {
                    cameraManager.setSoundDetectionEnabled(enable);
                }
            }
        }, TrackViewApp.getAppResources().getInteger(R.integer.anim_speed_fast));
    }

    /**
     * Resets the preview, then reattaches it to the given layout only if CameraController still
     * reports a preview running.
     */
    private void resumePreview(ObservableFrameLayout cyLayout) {
        cameraManager.resetPreview();
        if (CameraController.isPreviewing()) {
            cameraManager.attachPreview(cyLayout);
        }
    }

    /**
     * Turns live view off, then resumePreview passes null as the layout for any preview still
     * running.
     */
    void stopLiveView() {
        cameraManager.setLiveViewEnabled(false);
        resumePreview(null);
    }

    /**
     * Unlike resumePreview, attaches the layout unconditionally after the reset.
     */
    void startLiveView(ObservableFrameLayout cyLayout) {
        cameraManager.resetPreview();
        cameraManager.attachPreview(cyLayout);
    }

    @OnClick(R.id.camera_container) void onCameraClicked() {
        // Each tap flips the flag; the preview area then ignores clicks for 1000 ms, so a second
        // tap within that second is not registered.
        liveViewActive = !liveViewActive;

        _localContainer.setClickable(false);
        mainHandler.postDelayed(enableLocalContainerRunnable, 1000);

        if (liveViewActive) {
            startLiveView(_localContainer);
            _tapTv.setText(R.string.tap_stop_live_view);
            ViewUtils.setVisible(_cameraIv, false);
        } else {
            stopLiveView();
            _tapTv.setText(R.string.tap_start_live_view);
            ViewUtils.setVisible(_cameraIv, true);
        }
    }
    /**
     * Posted by onCameraClicked and removed in onPause.
     */
    Runnable enableLocalContainerRunnable = new Runnable() {
        @Override
        public void run() {
            _localContainer.setClickable(true);
        }
    };

    @OnClick({R.id.front_rb, R.id.back_rb}) void onRadioButtonClicked(View view) {
        // isBackCam holds the back-camera preference, and newBackCam is what setDefaultBackCam
        // stores: front_rb yields false, back_rb yields true. Example: stored true, tapping
        // front_rb gives false, which differs, so false is saved. Tapping back_rb leaves it true
        // and nothing happens.
        boolean isBackCam = AppPrefs.isDefaultBackCam();
        // Starts from the current setting, so only a real change of camera is applied
        boolean newBackCam = isBackCam;
        switch (view.getId()) {
            case R.id.front_rb:
                if (isBackCam) {
                    newBackCam = false;
                }
                break;
            case R.id.back_rb:
                if (!isBackCam) {
                    newBackCam = true;
                }
                break;
        }
        // The preview restarts only on an actual change and only while a preview or live view is
        // running: into the preview area during live view, otherwise with a null layout.
        if (isBackCam != newBackCam) {
            AppPrefs.setDefaultBackCam(newBackCam);
            if ((CameraController.isPreviewing() || liveViewActive)) {
                startLiveView(liveViewActive ? _localContainer : null);
            }
        }
    }


    /**
     * Every handled event type, setting change, camera opened or closed and bottom bar refresh,
     * only re-reads both detection flags.
     */
    EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(DeviceStatus.SettingEvent event) {
            refreshDetectionSwitches();
        }

        public void onEventMainThread(CameraController.CameraOpenedEvent e) {
            refreshDetectionSwitches();
        }

        public void onEventMainThread(CameraController.CameraClosedEvent e) {
            refreshDetectionSwitches();
        }

        public void onEventMainThread(BottomBarRefreshEvent e) {
            refreshDetectionSwitches();
        }
    };
}
