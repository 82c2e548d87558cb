/*
 * Asks for the record-audio permission on behalf of the call screen and routes the answer back to
 * it. A grant enables the mic. A denial where no rationale may be shown counts as never ask again.
 * Any other denial counts as a plain denial. Request code 0 ties the request to its result.
 */
package com.miladex.call;

import permissions.dispatcher.PermissionUtils;

final class CallPermissions {

    private static final String[] audioPermissions = new String[]{
            "android.permission.RECORD_AUDIO"};

    static void handlePermissionResult(BaseVideoActivity activity, int requestCode, int[] grantResults) {
        // Only request code 0 is handled, matching the code that requestRecordAudio passes.
        if (requestCode != 0) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // Enable audio
            activity.enableMic();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioPermissions)) {
            // Never ask again
            activity.onPushTalkNeverAskAgain();
        } else {
            activity.onPushTalkDenied();
        }
    }

    static void requestRecordAudio(BaseVideoActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            // Enable audio
            activity.enableMic();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(activity, audioPermissions, 0);
        }
    }
}
