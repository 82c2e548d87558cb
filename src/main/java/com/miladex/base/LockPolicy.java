package com.miladex.base;

import com.miladex.camera.CameraController;

/** When the CPU must stay awake: during a call and while the camera records. */
public class LockPolicy {

    public static boolean shouldHoldPartialLock() {
        TrackViewApp app = TrackViewApp.getInstance();
        if (app instanceof VieApplication && ((VieApplication) app).isCallActive())
            return true;
        return CameraController.isRecorderStarted();
    }
}
