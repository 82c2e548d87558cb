/*
 * Routes the main screen's background-location, storage and camera permission requests through a
 * grant check, an optional rationale step and the system dialog, and sends each answer to a
 * matching MainActivity handler. Each permission group is tied to one request code: 2 for
 * background location, 3 for storage and 4 for camera. The request methods, the rationale
 * callbacks and handleRequestPermissionsResult must all use that same code. MainActivity is
 * expected to pass its onRequestPermissionsResult data to handleRequestPermissionsResult. Only
 * then do the granted, denied and never-ask-again handlers run.
 */
package com.miladex.main;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {

    /**
     * The permission arrays are shared by the request methods, the result handler and the
     * callbacks. A group is only treated as granted if every name in its array is granted.
     */
    private static final String[] BACKGROUND_LOCATION_PERMISSIONS = {"android.permission.ACCESS_BACKGROUND_LOCATION"};
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    /**
     * Three outcomes. If PermissionUtils.hasSelfPermissions holds, the follow-up runs now. If PermissionUtils.shouldShowRequestPermissionRationale holds, the request is
     * handed to a callback through MainActivity. Otherwise the system request goes out at once.
     */
    static void requestBackgroundLocation(MainActivity target) {
        String[] permissions = BACKGROUND_LOCATION_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onBackgroundLocationGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
            target.showBackgroundLocationRationale(new BackgroundLocationCallback(target));
        } else {
            // Code 2 has to match case 2 in handleRequestPermissionsResult and
            // BackgroundLocationCallback.proceed. With any other code, the answer falls into the
            // default branch and is dropped.
            ActivityCompat.requestPermissions(target, permissions, 2);
        }
    }

    /**
     * Follows the same three-way pattern as requestBackgroundLocation. Here both storage
     * permissions must already be held before openFeedback runs directly, and the system request
     * uses code 3.
     */
    static void requestStoragePermissions(MainActivity target) {
        String[] permissions = STORAGE_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.openFeedback();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
            target.showStorageRationale(new StorageCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, permissions, 3);
        }
    }

    /**
     * Follows the same pattern for the camera. If the permission is held, the QR scanner opens at
     * once. Otherwise the rationale or the system request uses code 4.
     */
    static void requestCameraPermission(MainActivity target) {
        String[] permissions = CAMERA_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.openQrScanner();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
            target.showCameraRationale(new CameraCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, permissions, 4);
        }
    }

    /**
     * For each code, a granted answer runs the same follow-up as the request method. A refusal
     * while PermissionUtils.shouldShowRequestPermissionRationale no longer holds goes to the never-ask-again handler, and any other refusal
     * goes to the plain denied handler. Unknown codes are ignored.
     */
    static void handleRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {

        // The rationale check below runs after the dialog has closed. Once a user refuses with
        // "don't ask again", that check turns false, which separates the never-ask-again branch
        // from an ordinary denial.
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onBackgroundLocationGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, BACKGROUND_LOCATION_PERMISSIONS)) {
                    target.onBgLocationNeverAskAgain();
                } else {
                    target.onBgLocationDenied();
                }
                break;

            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openFeedback();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.onContactUsNeverAskAgain();
                } else {
                    target.onContactUsDenied();
                }
                break;

            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openQrScanner();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onScanNeverAskAgain();
                } else {
                    target.onScanDenied();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Lets the rationale UI continue or abandon a background-location request. It holds the
     * activity only through a WeakReference, so a pending rationale does not keep a destroyed
     * activity in memory.
     */
    private static final class BackgroundLocationCallback implements PermissionRequest {
        private final WeakReference<MainActivity> activityRef;

        private BackgroundLocationCallback(MainActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.activityRef.get();
            // If the activity has already been collected, the request is dropped and no handler
            // runs.
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissions.BACKGROUND_LOCATION_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            // As the generated dispatcher does: a cancelled rationale counts as a refusal.
            MainActivity target = this.activityRef.get();
            if (target != null) {
                target.onBgLocationDenied();
            }
        }
    }

    /**
     * Works like BackgroundLocationCallback for storage. proceed re-issues the request with code
     * 3, and cancel reports a plain denial through onContactUsDenied.
     */
    private static final class StorageCallback implements PermissionRequest {
        private final WeakReference<MainActivity> activityRef;

        private StorageCallback(MainActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissions.STORAGE_PERMISSIONS, 3);
        }

        @Override
        public void cancel() {
            // As the generated dispatcher does: a cancelled rationale counts as a refusal.
            MainActivity target = this.activityRef.get();
            if (target != null) {
                target.onContactUsDenied();
            }
        }
    }

    /**
     * Works like BackgroundLocationCallback for the camera. proceed re-issues the request with
     * code 4, and cancel reports a plain denial through onScanDenied.
     */
    private static final class CameraCallback implements PermissionRequest {
        private final WeakReference<MainActivity> activityRef;

        private CameraCallback(MainActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissions.CAMERA_PERMISSIONS, 4);
        }

        @Override
        public void cancel() {
            // As the generated dispatcher does: a cancelled rationale counts as a refusal.
            MainActivity target = this.activityRef.get();
            if (target != null) {
                target.onScanDenied();
            }
        }
    }
}
