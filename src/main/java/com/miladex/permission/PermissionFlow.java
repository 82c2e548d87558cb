/*
 * Decides how to ask for PermissionDialogActivity's permissions and turns each result into one of
 * its callbacks. The two request methods ask under code 11 (camera, audio and both storage
 * permissions) or code 12 (camera and audio). The system result comes back through the activity
 * into handlePermissionResult, which picks the callback by that same code. When the whole set is
 * already granted, no request is made and the granted callback runs at once.
 */
package com.miladex.permission;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests the permissions needed by {@link PermissionDialogActivity} and routes the results back to it.
 */
final class PermissionFlow {

    private static final String[] cameraStoragePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] cameraAudioPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Holds the activity weakly, so a pending rationale does not keep a finished activity alive;
     * proceed and cancel do nothing once it has been collected.
     */
    private static final class RationaleCallback implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<PermissionDialogActivity> activityRef;

        private RationaleCallback(PermissionDialogActivity ctx) {
            this.activityRef = new WeakReference<>(ctx);
        }

        @Override
        public void proceed() {
            PermissionDialogActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, cameraStoragePermissions, 11);
        }

        @Override
        public void cancel() {
            PermissionDialogActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onPermissionDenied();
        }
    }

    static void requestCameraAndAudio(PermissionDialogActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraAudioPermissions)) {
            activity.onBasicPermissionsGranted();
            return;
        }
        // Unlike the four-permission path, this path has no rationale step.
        ActivityCompat.requestPermissions(activity, cameraAudioPermissions, 12);
    }

    static void requestAllPermissions(PermissionDialogActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, cameraStoragePermissions)) {
            activity.onAllPermissionsGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraStoragePermissions)) {
            activity.showRationaleForPermission(new RationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, cameraStoragePermissions, 11);
        }
    }

    static void handlePermissionResult(
            PermissionDialogActivity activity,
            int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onAllPermissionsGranted();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraStoragePermissions)) {
                    activity.onPermissionDenied();
                } else {
                    activity.onPermissionNeverAskAgain();
                }
                break;
            case 12:
                // A denial under code 12 also ends the screen, or it would stay open with its
                // content hidden.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBasicPermissionsGranted();
                } else {
                    activity.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
