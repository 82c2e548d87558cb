// Stand-in for the old WebRTC "ViE" camera capture glue (org.webrtc.videoengine.VideoCaptureAndroid).
// The real class drives the camera for the native engine; this one only keeps what it was given.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {
    private static SurfaceHolder localPreview;
    private static boolean flashlight;

    public static void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }

    public static void SetFlashlight(boolean enabled) {
        flashlight = enabled;
    }

    public static SurfaceHolder getLocalPreview() {
        return localPreview;
    }

    public static boolean isFlashlightOn() {
        return flashlight;
    }
}
