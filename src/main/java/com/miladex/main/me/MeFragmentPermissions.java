/*
 * Decides, for each of six permission groups, whether MeFragment can act at once, should show a
 * rationale first, or must ask the system, and later routes the system's answer by request code.
 * Each request method first checks hasSelfPermissions, and on success calls the same fragment
 * action that a grant would trigger in handlePermissionResult, so both paths end in one place.
 * Request codes 5 to 10 tie each array to its result case. A retry callback handed to a rationale
 * re-issues the same array under the same code. The arrays are read-only state shared by the
 * requests, the result handling and the callbacks.
 */
package com.miladex.main.me;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/** Runtime permission checks for MeFragment; request codes 5 to 10 are handled in handlePermissionResult. */
final class MeFragmentPermissions {

    /**
     * Media group, code 5: all four must be granted before launchDetectionActivity runs, while the
     * rationale check passes if any one of them needs explaining.
     */
    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Subset of the media group used under code 6; it has no rationale or never-ask-again handling
     * anywhere.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Code 7; a grant leads to historyClick.
     */
    private static final String[] FINE_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Code 8; a grant leads to requestHistoryPermission, so this check always runs ahead of
     * whatever that method does.
     */
    private static final String[] ACTIVITY_RECOGNITION_PERMISSIONS = {
            Manifest.permission.ACTIVITY_RECOGNITION,
    };

    /**
     * Code 9; a grant leads to requestPlacePermission.
     */
    private static final String[] BACKGROUND_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    /**
     * Same content as FINE_LOCATION_PERMISSIONS but requested under code 10, so a grant runs
     * openPlaceAlert instead of historyClick. Merging the two arrays would merge their
     * result cases.
     */
    private static final String[] FINE_LOCATION_PERMISSIONS_ALT = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Opens detection at once if camera and audio are already held. Otherwise it asks directly,
     * with no rationale step, and a denial under code 6 is dropped without any fragment callback.
     */
    static void requestCameraAudio(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), CAMERA_PERMISSIONS)) {
            fragment.openDetection();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 6);
        }
    }

    /**
     * Three-way decision repeated by the methods below. If the permissions are already granted,
     * the action runs. If a rationale is needed, the fragment gets a retry callback instead of a
     * request. Otherwise the system dialog is shown under code 5. Example: storage granted but
     * camera refused once leaves hasSelfPermissions false and the rationale check true, so
     * onDetectionRationale is called and nothing is requested yet.
     */
    static void requestMediaPermissions(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), MEDIA_PERMISSIONS)) {
            fragment.launchDetectionActivity();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, MEDIA_PERMISSIONS)) {
            fragment.onDetectionRationale(new MediaRetryCallback(fragment));
        } else {
            fragment.requestPermissions(MEDIA_PERMISSIONS, 5);
        }
    }

    /**
     * The rationale goes through onRouteRationale, the same entry requestFineLocation uses; only
     * the callback passed in differs, and that callback decides which code the retry uses.
     */
    static void requestLocationPermission(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), FINE_LOCATION_PERMISSIONS)) {
            fragment.historyClick();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, FINE_LOCATION_PERMISSIONS)) {
            fragment.onRouteRationale(new LocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS, 7);
        }
    }

    static void requestActivityRecognition(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), ACTIVITY_RECOGNITION_PERMISSIONS)) {
            fragment.requestHistoryPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, ACTIVITY_RECOGNITION_PERMISSIONS)) {
            fragment.onActivityRationale(new ActivityRecognitionRetryCallback(fragment));
        } else {
            fragment.requestPermissions(ACTIVITY_RECOGNITION_PERMISSIONS, 8);
        }
    }

    static void requestBackgroundLocation(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), BACKGROUND_LOCATION_PERMISSIONS)) {
            fragment.requestPlacePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, BACKGROUND_LOCATION_PERMISSIONS)) {
            fragment.onBgLocationRationale(new BackgroundLocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(BACKGROUND_LOCATION_PERMISSIONS, 9);
        }
    }

    static void requestFineLocation(MeFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), FINE_LOCATION_PERMISSIONS_ALT)) {
            fragment.openPlaceAlert();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, FINE_LOCATION_PERMISSIONS_ALT)) {
            fragment.onRouteRationale(new FineLocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS_ALT, 10);
        }
    }

    /**
     * Dispatches the system's answer by request code; any code outside 5 to 10 is ignored.
     * verifyPermissions needs every entry of grantResults to be granted, so a partial grant of a
     * multi-permission group counts as a denial.
     */
    static void handlePermissionResult(MeFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openDetection();
                }
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.launchDetectionActivity();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, MEDIA_PERMISSIONS)) {
                    fragment.onDetectionNeverAskAgain();
                } else {
                    fragment.onDetectionDenied();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.historyClick();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, FINE_LOCATION_PERMISSIONS)) {
                    fragment.onRouteNeverAskAgain();
                } else {
                    fragment.onRouteDenied();
                }
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.requestHistoryPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, ACTIVITY_RECOGNITION_PERMISSIONS)) {
                    fragment.onActivityRecognitionNeverAskAgain();
                } else {
                    fragment.onActivityRecognitionDenied();
                }
                break;
            // Denials here always go to onBgLocationDenied; there is no never-ask-again branch for
            // this code.
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.requestPlacePermission();
                } else {
                    fragment.onBgLocationDenied();
                }
                break;
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openPlaceAlert();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, FINE_LOCATION_PERMISSIONS_ALT)) {
                    fragment.onRouteNeverAskAgain();
                } else {
                    fragment.onRouteDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retry handed to onDetectionRationale. proceed re-asks with the media array under code 5, so
     * the answer lands in that case of handlePermissionResult.
     */
    private static final class MediaRetryCallback implements PermissionRequest {

        /**
         * Weak, so a callback still held by a rationale does not keep the fragment reachable; if
         * the fragment has been collected, proceed does nothing.
         */
        private final WeakReference<MeFragment> fragmentRef;

        private MediaRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(MEDIA_PERMISSIONS, 5);
        }

        /**
         * Cancelling the rationale makes no request and calls nothing on the fragment.
         */
        @Override public void cancel() { }
    }

    /**
     * Retry for code 7, used when the history route needs fine location.
     */
    private static final class LocationRetryCallback implements PermissionRequest {

        private final WeakReference<MeFragment> fragmentRef;

        private LocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS, 7);
        }

        @Override public void cancel() { }
    }

    /**
     * Retry for code 8, re-asking for activity recognition.
     */
    private static final class ActivityRecognitionRetryCallback implements PermissionRequest {

        private final WeakReference<MeFragment> fragmentRef;

        private ActivityRecognitionRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(ACTIVITY_RECOGNITION_PERMISSIONS, 8);
        }

        @Override public void cancel() { }
    }

    /**
     * Retry for code 9, re-asking for background location.
     */
    private static final class BackgroundLocationRetryCallback implements PermissionRequest {

        private final WeakReference<MeFragment> fragmentRef;

        private BackgroundLocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(BACKGROUND_LOCATION_PERMISSIONS, 9);
        }

        @Override public void cancel() { }
    }

    /**
     * Re-requests the alternate array under code 10, keeping the grant on the
     * openPlaceAlert path.
     */
    private static final class FineLocationRetryCallback implements PermissionRequest {

        private final WeakReference<MeFragment> fragmentRef;

        private FineLocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS_ALT, 10);
        }

        @Override public void cancel() { }
    }
}
