package com.miladex.main.me;

import android.Manifest;

import java.lang.ref.WeakReference;

import rd.b_2;
import rd.c_2;

/** Runtime permission checks for MeFragment; request codes 5 to 10 are handled in handlePermissionResult. */
final class MeFragmentPermissions {

    /**
     * Each array pairs with one request code. A flow's retry callback must send the same array and
     * code as its first request so the result reaches the same case.
     */
    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private static final String[] FINE_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static final String[] ACTIVITY_RECOGNITION_PERMISSIONS = {
            Manifest.permission.ACTIVITY_RECOGNITION,
    };

    private static final String[] BACKGROUND_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    /**
     * Same content as FINE_LOCATION_PERMISSIONS but requested under code 10, so a grant runs
     * enableLocationHistory instead of historyClick. Merging the two arrays would merge their
     * result cases.
     */
    private static final String[] FINE_LOCATION_PERMISSIONS_ALT = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Unlike the other flows, camera and audio have no rationale step. A denial under code 6 does
     * nothing.
     */
    static void requestCameraAudio(MeFragment fragment) {
        if (c_2.c(fragment.c(), CAMERA_PERMISSIONS)) {
            fragment.openDetection();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 6);
        }
    }

    /**
     * Three outcomes: run the action at once, show a rationale whose callback re-requests with
     * code 5, or request directly under code 5.
     */
    static void requestMediaPermissions(MeFragment fragment) {
        if (c_2.c(fragment.c(), MEDIA_PERMISSIONS)) {
            fragment.launchDetectionActivity();
        } else if (c_2.f(fragment, MEDIA_PERMISSIONS)) {
            fragment.showMediaRationale(new MediaRetryCallback(fragment));
        } else {
            fragment.requestPermissions(MEDIA_PERMISSIONS, 5);
        }
    }

    static void requestLocationPermission(MeFragment fragment) {
        if (c_2.c(fragment.c(), FINE_LOCATION_PERMISSIONS)) {
            fragment.historyClick();
        } else if (c_2.f(fragment, FINE_LOCATION_PERMISSIONS)) {
            fragment.showLocationRationale(new LocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS, 7);
        }
    }

    static void requestActivityRecognition(MeFragment fragment) {
        if (c_2.c(fragment.c(), ACTIVITY_RECOGNITION_PERMISSIONS)) {
            fragment.requestHistoryPermission();
        } else if (c_2.f(fragment, ACTIVITY_RECOGNITION_PERMISSIONS)) {
            fragment.showActivityRecognitionRationale(new ActivityRecognitionRetryCallback(fragment));
        } else {
            fragment.requestPermissions(ACTIVITY_RECOGNITION_PERMISSIONS, 8);
        }
    }

    static void requestBackgroundLocation(MeFragment fragment) {
        if (c_2.c(fragment.c(), BACKGROUND_LOCATION_PERMISSIONS)) {
            fragment.requestPlacePermission();
        } else if (c_2.f(fragment, BACKGROUND_LOCATION_PERMISSIONS)) {
            fragment.showBgLocationRationale(new BackgroundLocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(BACKGROUND_LOCATION_PERMISSIONS, 9);
        }
    }

    /**
     * Uses the same rationale dialog as requestLocationPermission, but its callback re-requests
     * under code 10, not 7.
     */
    static void requestFineLocation(MeFragment fragment) {
        if (c_2.c(fragment.c(), FINE_LOCATION_PERMISSIONS_ALT)) {
            fragment.enableLocationHistory();
        } else if (c_2.f(fragment, FINE_LOCATION_PERMISSIONS_ALT)) {
            fragment.showLocationRationale(new FineLocationRetryCallback(fragment));
        } else {
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS_ALT, 10);
        }
    }

    /**
     * Dispatches on the request code and ignores unknown codes. For most codes a denial splits
     * into two handlers, decided by a second check against the same array that was requested.
     */
    static void handlePermissionResult(MeFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (c_2.g(grantResults)) {
                    fragment.openDetection();
                }
                break;
            case 5:
                if (c_2.g(grantResults)) {
                    fragment.launchDetectionActivity();
                } else if (!c_2.f(fragment, MEDIA_PERMISSIONS)) {
                    fragment.onMediaNeverAskAgain();
                } else {
                    fragment.onMediaDenied();
                }
                break;
            case 7:
                if (c_2.g(grantResults)) {
                    fragment.historyClick();
                } else if (!c_2.f(fragment, FINE_LOCATION_PERMISSIONS)) {
                    fragment.onRouteNeverAskAgain();
                } else {
                    fragment.onRouteDenied();
                }
                break;
            case 8:
                if (c_2.g(grantResults)) {
                    fragment.requestHistoryPermission();
                } else if (!c_2.f(fragment, ACTIVITY_RECOGNITION_PERMISSIONS)) {
                    fragment.onActivityRecognitionNeverAskAgain();
                } else {
                    fragment.onActivityRecognitionDenied();
                }
                break;
            // Background location has a single denial path, with no separate never-ask-again
            // handler.
            case 9:
                if (c_2.g(grantResults)) {
                    fragment.requestPlacePermission();
                } else {
                    fragment.onBgLocationDenied();
                }
                break;
            // Shares the route denial handlers with code 7; only the grant action differs.
            case 10:
                if (c_2.g(grantResults)) {
                    fragment.enableLocationHistory();
                } else if (!c_2.f(fragment, FINE_LOCATION_PERMISSIONS_ALT)) {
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
     * Holds the fragment weakly so a pending rationale does not keep it alive. If the fragment has
     * been collected, confirming does nothing.
     */
    private static final class MediaRetryCallback implements b_2 {

        private final WeakReference<MeFragment> fragmentRef;

        private MediaRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Re-requests under code 5 so the result is handled exactly like the first request.
         */
        @Override
        public void b() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(MEDIA_PERMISSIONS, 5);
        }
    }

    /**
     * Same weak-reference rule as MediaRetryCallback, for code 7.
     */
    private static final class LocationRetryCallback implements b_2 {

        private final WeakReference<MeFragment> fragmentRef;

        private LocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void b() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS, 7);
        }
    }

    private static final class ActivityRecognitionRetryCallback implements b_2 {

        private final WeakReference<MeFragment> fragmentRef;

        private ActivityRecognitionRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void b() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(ACTIVITY_RECOGNITION_PERMISSIONS, 8);
        }
    }

    private static final class BackgroundLocationRetryCallback implements b_2 {

        private final WeakReference<MeFragment> fragmentRef;

        private BackgroundLocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void b() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(BACKGROUND_LOCATION_PERMISSIONS, 9);
        }
    }

    /**
     * Re-requests the alternate array under code 10, keeping the grant on the
     * enableLocationHistory path.
     */
    private static final class FineLocationRetryCallback implements b_2 {

        private final WeakReference<MeFragment> fragmentRef;

        private FineLocationRetryCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void b() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(FINE_LOCATION_PERMISSIONS_ALT, 10);
        }
    }
}
