// Stand-in for org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid (the old WebRTC video engine's
// camera list, not served): keeps whether the engine should try the Camera2 API.
package org.webrtc.videoengine;

public class VideoCaptureDeviceInfoAndroid {
    private static boolean shouldTryCam2;

    public static void setShouldTryCam2(boolean tryCam2) {
        shouldTryCam2 = tryCam2;
    }

    public static boolean shouldTryCam2() {
        return shouldTryCam2;
    }
}
