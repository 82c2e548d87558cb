/*
 * Shows the local camera preview with a bottom bar of toggles for flash, night vision, and motion
 * and sound detection. It reaches the camera through the shared CameraController, attaching the
 * preview in onResume and releasing it in onPause. Bar actions and camera notices arrive as
 * EventBus events handled on the main thread; the subscriber is registered in initViews and
 * unregistered in onDestroy. Leaving through back or a close event first clears showLocalPreview,
 * so the pause that follows finish does not reattach the preview.
 */
package com.miladex.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.DeviceNames;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;
import com.miladex.call.view.PreviewBottomBar;
import com.miladex.call.view.PreviewRefreshEvent;
import com.miladex.call.view.ToggleEvent;
import com.miladex.main.devices.Device;
import com.miladex.view.ObservableFrameLayout;
import com.miladex.view.TriangleView;

import events.EventBus;
import events.BottomBarRefreshEvent;

import org.webrtc.videoengine.VideoCaptureAndroid;

import app.navigation.Logger;
import app.navigation.ViewUtils;

import analytics.Analytics;

public class PreviewActivity extends VFragmentActivity {
    @BindView(R.id.float_container)
    View _floatContainer;
    @BindView(R.id.float_tv)
    TextView _floatTv;
    @BindView(R.id.timer_tv)
    TextView _lmTimerTv;
    @BindView(R.id.camera_container)
    ObservableFrameLayout _localContainer;
    @BindView(R.id.bottom_bar)
    PreviewBottomBar _bottomBar;
    @BindView(R.id.triangle)
    TriangleView _triangle;

    private CameraController cameraController;

    /**
     * Gates reattachment in updatePreview; initViews sets it to true, and it is cleared only just
     * before finishing.
     */
    private boolean showLocalPreview = true;

    private void hideLocalPreview() {
        this.showLocalPreview = false;
    }

    /**
     * The title comes from the display name of this device's jid, and the secondary toolbar label
     * comes from its stored name.
     */
    private void setupToolbar() {
        Device device = AppSession.getInstance().getSelfDevice();
        getSupportActionBar().setTitle(DeviceNames.getDisplayName(device.jid));
        _toolbarUser.setVisibility(View.VISIBLE);
        _toolbarUser.setText(device.name);
    }

    /**
     * Always drops the current preview first, then attaches one to localContainer only while
     * showLocalPreview is true, so each call leaves at most one preview attached.
     */
    private void updatePreview(final TextView tvTimer, final ObservableFrameLayout localContainer) {
        cameraController.releasePreview();
        if (showLocalPreview) {
            cameraController.attachPreview(localContainer);
        }
    }

    private void setMotionDetection(boolean enabled) {
        cameraController.setMotionDetection(enabled);
    }

    private void setSoundDetection(boolean enabled) {
        cameraController.setSoundDetection(enabled);
    }

    @Override
    public void onBackPressed() {
        // Night-vision mode is switched off before finishing, and hiding the preview first keeps
        // the following onPause from reattaching it.
        hideLocalPreview();
        app.setLlpMode(false);
        finish();
    }

    EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(PreviewRefreshEvent event) {
            if (!DeviceFeatures.supportsPreviewRefresh()) {
                return;
            }

            PreviewActivity.this.cameraController.refreshPreview();
        }

        public void onEventMainThread(CameraController.CloseEvent event) {
            PreviewActivity.this.hideLocalPreview();
            PreviewActivity.this.finish();
        }

        // Only flash, night vision, and motion and sound detection are handled; the other
        // CallControl values fall through the switch with no effect.
        public void onEventMainThread(ToggleEvent event) {
            Logger.e("ToggleEvent:%s %b", event.type, event.enabled);
            switch (event.type) {
                case FLASH:
                    // Flash goes through the static capture-class call, not through
                    // CameraController.
                    VideoCaptureAndroid.SetFlashlight(event.enabled);
                    break;
                case NIGHT_VISION:
                    PreviewActivity.this.app.setLlpMode(event.enabled);
                    break;
                case MOTION_DETECTION:
                    PreviewActivity.this.setMotionDetection(event.enabled);
                    break;
                case SOUND_DETECTION:
                    PreviewActivity.this.setSoundDetection(event.enabled);
                    break;
            }
        }

        public void onEventMainThread(BottomBarRefreshEvent event) {
            PreviewActivity.this._bottomBar.refresh();
        }
    };

    private VieApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar();
        // initViews and setupToolbar read the bound view fields, so they must run after
        // super.onCreate; app is assigned after them, so nothing they run may use it.
        this.app = (VieApplication) getApplication();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The controller is marked inactive before the preview is released, the reverse of the
        // order in onResume.
        cameraController.setActive(false);
        updatePreview(null, null);
        Analytics.clearValue("CALL");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.setActive(true);
        // Clears the capture class's local preview before this screen attaches its own.
        VideoCaptureAndroid.setLocalPreview(null);
        Analytics.setValue("CALL", "true");
        updatePreview(_lmTimerTv, _localContainer);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ViewUtils.setupDecorView(getWindow().getDecorView());
    }

    @Override
    protected void onStop() {
        // Detection state is read statically from CameraController and stays on after this screen
        // stops, which is what the toast tells the user.
        if (CameraController.isMotionDetectionOn() || CameraController.isSoundDetectionOn()) {
            TrackViewApp.showToastWithDuration(R.string.detection_still_on, Toast.LENGTH_SHORT);
        }
        super.onStop();
    }

    @Override
    protected void initViews() {
        cameraController = CameraController.getInstance();
        Camera.getNumberOfCameras();

        showLocalPreview = true;
        // The tip shows only when AppPrefs asks for it and hides itself after 3000 ms (3 s);
        // otherwise the container is hidden at once.
        if (AppPrefs.shouldShowMdsdTip()) {
            _floatTv.setText(R.string.motion_sound_detection);
            _triangle.setColor(AppConfig.whiteColor);

            _floatContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setVisible(_floatContainer, false);
                }
            }, 3000);
        } else {
            ViewUtils.setVisible(_floatContainer, false);
        }

        // Paired with the unregister in onDestroy.
        EventBus.register(eventSubscriber);
    }

    @Override
    protected void checkPermissionsOrExit() {
        // On devices that DeviceFeatures flags, the base permission check is skipped entirely.
        if (!DeviceFeatures.skipsPermissionCheck())
            super.checkPermissionsOrExit();
    }
}
