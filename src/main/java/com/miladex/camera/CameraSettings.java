/*
 * Static helpers that switch the torch of a legacy android.hardware.Camera on or off and set its
 * exposure compensation. Each change reads the camera's Parameters, edits them and writes them
 * back with setParameters, without which the edit would not reach the camera. A static field holds
 * the pre-torch flash mode between the on and off calls, so turning the torch off can restore it.
 */
package com.miladex.camera;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.miladex.base.TrackViewApp;

import app.navigation.Logger;

public class CameraSettings {
    /**
     * Shared by every camera passed in; it starts at auto, so turning off without an earlier
     * turn-on still sets a valid mode.
     */
    private static String savedFlashMode = Camera.Parameters.FLASH_MODE_AUTO;

    public static boolean isFlashSupported() {
        boolean contains = TrackViewApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!contains) {
            Logger.e("Flash is not supported on this device, ignore setting");
        }
        return contains;
    }

    public static boolean setFlashLight(Camera camera, boolean enabled) {
        return setFlashLightAndPreview(camera, enabled, true);
    }

    public static boolean setFlashLightAndPreview(Camera camera, boolean enabled, boolean preview ) {
        if (!isFlashSupported() || camera == null)
            return false;

        Camera.Parameters p = camera.getParameters();
        if (enabled) {
            // Enabled twice in a row, the mode from before the torch stays saved.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode()))
                savedFlashMode = p.getFlashMode();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            // With preview false the method manages the preview itself: enabling starts it, while
            // disabling stops it and releases the camera, so the caller must not use that camera
            // afterwards.
            if (!preview)
                camera.startPreview();
        } else {
            // getFlashMode can return null on a camera without flash modes, which leaves null
            // saved; in that case the current mode is kept.
            if (savedFlashMode != null)
                p.setFlashMode(savedFlashMode);
            camera.setParameters(p);
            if (!preview) {
                camera.stopPreview();
                camera.release();
            }
        }
        return true;
    }

    public static boolean setExposure(Camera camera, boolean enabled, int level) {
        if (camera == null) return false;

        Camera.Parameters p = camera.getParameters();
        Logger.e("Current Exposure %d, max %d, min %d", p.getExposureCompensation(), p.getMaxExposureCompensation(), p.getMinExposureCompensation());

        if (enabled) {
            // Scales the maximum by level tenths, truncated toward zero: with a maximum of 12,
            // level 5 gives 6 and level 3 gives 3 (from 3.6).
            p.setExposureCompensation((int) (p.getMaxExposureCompensation() * (level / 10f)) );
        } else {
            p.setExposureCompensation(0);
        }
        camera.setParameters(p);

        return true;
    }
}
