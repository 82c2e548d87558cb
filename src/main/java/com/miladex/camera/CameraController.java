package com.miladex.camera;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.miladex.base.AppPrefs;
import com.miladex.view.ObservableFrameLayout;

import events.BottomBarRefreshEvent;
import events.EventBus;

import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * This device's own camera: the local preview shown in a container, and the motion and sound
 * detection modes, which keep the camera running without a visible preview. The modes are stored
 * settings (md and sd mode); applyModes() starts or stops the camera to match them. The capture
 * itself is the video engine's (VideoCaptureAndroid), which gets the preview surface.
 */
public class CameraController {
    /** The camera was taken away (stopped): a preview screen closes. */
    public static class CloseEvent {
    }

    public static class CameraOpenedEvent {
    }

    public static class CameraClosedEvent {
    }

    private static final String PREF_MD_MODE = "PREF_MD_MODE";
    private static final String PREF_SD_MODE = "PREF_SD_MODE";

    private static final CameraController instance = new CameraController();

    private static boolean cameraStarted;
    private static boolean recorderStarted;

    private ObservableFrameLayout container;
    private SurfaceView surface;
    private boolean active;
    private boolean liveViewEnabled;

    public static CameraController getInstance() {
        return instance;
    }

    // ---- detection modes ----

    public static boolean isMdMode() {
        return AppPrefs.getMainPrefs().getBoolean(PREF_MD_MODE, false);
    }

    public static boolean isSdMode() {
        return AppPrefs.getMainPrefs().getBoolean(PREF_SD_MODE, false);
    }

    public static boolean isMotionDetectionOn() {
        return isMdMode();
    }

    public static boolean isSoundDetectionOn() {
        return isSdMode();
    }

    public static boolean isMotionDetectionEnabled() {
        return isMdMode();
    }

    public static boolean isSoundDetectionEnabled() {
        return isSdMode();
    }

    public static boolean isDetectionOn() {
        return isMdMode() || isSdMode();
    }

    /** Stores the motion detection mode; applyModes() puts it in force. */
    public void setMdMode(boolean on) {
        AppPrefs.saveBoolToMain(PREF_MD_MODE, on);
    }

    public void setSdMode(boolean on) {
        AppPrefs.saveBoolToMain(PREF_SD_MODE, on);
    }

    /**
     * Puts the stored modes in force: the camera runs while a mode is on or a preview is shown,
     * and stops otherwise. The detection controls are told to re-read.
     */
    public void applyModes() {
        if (isDetectionOn()) {
            startCamera();
        } else if (surface == null) {
            stopCamera(false);
        }
        EventBus.post(new BottomBarRefreshEvent());
    }

    public void setMotionDetection(boolean on) {
        setMdMode(on);
        applyModes();
    }

    public void setSoundDetection(boolean on) {
        setSdMode(on);
        applyModes();
    }

    /** Both modes together (the remote setting "c_lm"). */
    public void setDetection(boolean on) {
        setMdMode(on);
        setSdMode(on);
        applyModes();
    }

    /** Stores and applies at once (the live view is running). */
    public void applyMotionDetection(boolean on) {
        setMotionDetection(on);
    }

    public void applySoundDetection(boolean on) {
        setSoundDetection(on);
    }

    /** Stores only; the mode takes effect with the next applyModes(). */
    public void setMotionDetectionEnabled(boolean on) {
        setMdMode(on);
        EventBus.post(new BottomBarRefreshEvent());
    }

    public void setSoundDetectionEnabled(boolean on) {
        setSdMode(on);
        EventBus.post(new BottomBarRefreshEvent());
    }

    // ---- camera and preview ----

    public static boolean isCameraStarted() {
        return cameraStarted;
    }

    /** The camera is running, with or without a visible preview. */
    public static boolean isPreviewing() {
        return cameraStarted;
    }

    public static boolean isRecorderStarted() {
        return recorderStarted;
    }

    private void startCamera() {
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;
        EventBus.post(new CameraOpenedEvent());
    }

    /**
     * Shows the preview in the container and starts the camera. With no container the preview
     * goes off screen: the camera keeps running only while a detection mode needs it.
     */
    public void attachPreview(ObservableFrameLayout container) {
        detachPreview();
        if (container == null) {
            if (isDetectionOn()) {
                startCamera();
            } else {
                stopCamera(false);
            }
            return;
        }
        this.container = container;
        surface = new SurfaceView(container.getContext());
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        VideoCaptureAndroid.setLocalPreview(surface.getHolder());
        startCamera();
    }

    /**
     * Takes the preview surface out of its container. The camera keeps running only while a
     * detection mode needs it.
     */
    public void releasePreview() {
        detachPreview();
        if (!isDetectionOn()) {
            stopCamera(false);
        }
    }

    private void detachPreview() {
        if (container != null && surface != null) {
            container.removeView(surface);
        }
        container = null;
        surface = null;
        VideoCaptureAndroid.setLocalPreview(null);
    }

    public void resetPreview() {
        releasePreview();
    }

    /** Builds the preview again in the same container (after a camera switch). */
    public void refreshPreview() {
        attachPreview(container);
    }

    /** Whether a screen showing the preview is in front. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setLiveViewEnabled(boolean enabled) {
        liveViewEnabled = enabled;
    }

    public boolean isLiveViewEnabled() {
        return liveViewEnabled;
    }

    /** Stops the camera (logout, a call takes it); a preview screen closes. */
    public void stopCamera() {
        stopCamera(true);
    }

    private void stopCamera(boolean close) {
        detachPreview();
        if (cameraStarted) {
            cameraStarted = false;
            EventBus.post(new CameraClosedEvent());
        }
        if (close) {
            EventBus.post(new CloseEvent());
        }
    }

    public void stopRecorder() {
        recorderStarted = false;
    }

    /** The surface showing the preview, or null. */
    public SurfaceView getPreviewSurface() {
        return surface;
    }
}
