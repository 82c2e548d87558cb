/*
 * Copies stored camera and detection settings into its buttons and turns presses into bus events.
 * The only setting it changes itself is the default camera. Construction inflates the layout,
 * binds the views and then calls refresh(), so the buttons start from stored state. The same
 * refresh() can be called again after the settings change elsewhere.
 */
package com.miladex.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.cybrook.trackview.R;

import butterknife.ButterKnife;

import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;
import com.miladex.camera.CameraController;
import com.miladex.ui.CheckableImageView;

import events.EventBus;

/**
 * The bar under the own camera's preview (PreviewActivity): switch camera, flash, night vision
 * and the motion and sound detection switches. Each button posts what it asks for on the bus
 * (ToggleEvent, or PreviewRefreshEvent after switching the camera); refresh() re-reads the
 * detection and night-vision state.
 */
public class PreviewBottomBar extends LinearLayout {
    CheckableImageView _switchBt;
    CheckableImageView _flashBt;
    CheckableImageView _nightVisionBt;
    SeekBar _nightVisionSb;
    CheckableImageView _motionBt;
    CheckableImageView _soundBt;

    public PreviewBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_preview_bottom_bar, this, true);
        // The views must be bound before refresh() below, which reads every button.
        ButterKnife.bind(this);
        refresh();
    }

    void onSwitchCameraClick() {
        // The preference is flipped before the event is posted, so a handler that rebuilds the
        // preview reads the new camera.
        AppPrefs.setDefaultBackCam(!AppPrefs.isDefaultBackCam());
        EventBus.post(new PreviewRefreshEvent());
    }

    void onFlashClick() {
        EventBus.post(new ToggleEvent(CallControl.FLASH, _flashBt.isChecked()));
    }

    void onNightVisionClick() {
        // The level bar is GONE rather than invisible when night vision is off, so it takes no
        // space.
        _nightVisionSb.setVisibility(_nightVisionBt.isChecked() ? VISIBLE : GONE);
        EventBus.post(new ToggleEvent(CallControl.NIGHT_VISION, _nightVisionBt.isChecked()));
    }

    void onMotionClick() {
        EventBus.post(new ToggleEvent(CallControl.MOTION_DETECTION, _motionBt.isChecked()));
    }

    void onSoundClick() {
        EventBus.post(new ToggleEvent(CallControl.SOUND_DETECTION, _soundBt.isChecked()));
    }

    public void refresh() {
        // Checked means the front camera, the inverse of the back-camera default.
        _switchBt.setChecked(!AppPrefs.isDefaultBackCam());
        _motionBt.setChecked(CameraController.isMotionDetectionOn());
        _soundBt.setChecked(CameraController.isSoundDetectionOn());
        VieApplication app = VieApplication.get();
        // With no application instance, night vision reads as off.
        _nightVisionBt.setChecked(app != null && app.isLlpMode());
        _nightVisionSb.setVisibility(_nightVisionBt.isChecked() ? VISIBLE : GONE);
    }
}
