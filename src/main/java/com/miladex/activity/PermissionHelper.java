/*
 * Requests runtime permissions for TrackView and reports each outcome back through its callbacks.
 * The basic set is camera and audio, asked with request code 14; the full set adds storage read
 * and write, asked with code 13. TrackView forwards results to handlePermissionResult, which maps
 * the grant results for each code onto a callback, and RationaleRequest lets a rationale step
 * resume or abandon the code 13 request.
 */
package com.miladex.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] allPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestBasicPermissions(TrackView activity) {
        // When the permissions are already held, the callback runs at once with no system dialog;
        // requestAllPermissions does the same.
        if (PermissionUtils.hasSelfPermissions(activity, mediaPermissions)) {
            activity.onBasicPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, mediaPermissions, 14);
        }
    }

    static void requestAllPermissions(TrackView activity) {
        if (PermissionUtils.hasSelfPermissions(activity, allPermissions)) {
            activity.onAllPermissionsGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, allPermissions)) {
            activity.showPermissionRationale(new RationaleRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, allPermissions, 13);
        }
    }

    static void handlePermissionResult(TrackView activity, int requestCode, int[] grantResults) {
        // Request codes other than 13 and 14 match no case, so no callback runs.
        switch (requestCode) {
            case 13:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onAllPermissionsGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, allPermissions)) {
                    activity.onPermissionNeverAskAgain();
                } else {
                    activity.onPermissionDenied();
                }
                break;
            // For request code 14, a denial also goes on (start-up must not stall on a blank screen).
            case 14:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBasicPermissionsGranted();
                } else {
                    activity.onPermissionDenied();
                }
                break;
        }
    }

    private static final class RationaleRequest implements PermissionRequest {

        /**
         * Weak, so a pending rationale does not keep the activity alive; once it is collected,
         * proceed and cancel do nothing.
         */
        private final WeakReference<TrackView> viewRef;

        private RationaleRequest(TrackView activity) {
            viewRef = new WeakReference<TrackView>(activity);
        }

        @Override
        public void proceed() {
            TrackView activity = viewRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, allPermissions, 13);
        }

        @Override
        public void cancel() {
            TrackView activity = viewRef.get();
            if (activity == null) return;

            activity.onPermissionDenied();
        }
    }
}
