/*
 * Static helpers that check the app's runtime permissions against the application instance, map
 * no-prompt type strings to event-bus channels, and build the permission-related alert dialogs.
 * Which permission sets are checked depends on the API-level flags in DeviceFeatures and, for fine
 * location, on the application's fineLocationOnly setting. The dialog helpers all start from
 * DialogFactory.create. Most show the dialog themselves, while createNoPermissionDialog returns
 * the builder for the caller to show.
 */
package com.miladex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import app.cybrook.trackview.R;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;

import events.EventBus;
import events.NoPromptEvent;

import java.util.ArrayList;
import java.util.List;

import dialogs.AlertDialogBuilder;

import permissions.dispatcher.PermissionUtils;

import app.navigation.DialogFactory;
import app.navigation.Navigator;

public class PermissionManager {

    private static final String[] cameraAudioStoragePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] cameraAudioPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] fineLocationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] locationWithBackgroundPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    private static final String[] locationAndActivityPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION
    };

    private static final String[] cameraAudioOnlyPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] locationBackgroundPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Holds the six no-prompt type keys; postNoPromptEvent assigns them channels 0 to 5 in this
     * same order.
     */
    private static final List<String> noPromptTypes = new ArrayList<String>() {{
        add("np_d");
        add("np_md");
        add("np_sd");
        add("np_c");
        add("np_lh");
        add("np_l");
    }};

    public static boolean isNoPromptType(String type) {
        // A null type returns false, since the list holds no null.
        return noPromptTypes.contains(type);
    }

    public static void postNoPromptEvent(String type) {
        int channel;
        // Unknown types still post an event, with channel -1; a null type throws
        // NullPointerException, as switching on a null String does.
        switch (type) {
            case "np_d":
                channel = 0;
                break;
            case "np_md":
                channel = 1;
                break;
            case "np_sd":
                channel = 2;
                break;
            case "np_c":
                channel = 3;
                break;
            case "np_lh":
                channel = 4;
                break;
            case "np_l":
                channel = 5;
                break;
            default:
                channel = -1;
                break;
        }
        EventBus.post(new NoPromptEvent(channel));
    }

    public static boolean hasBackgroundLocation() {
        return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                locationBackgroundPermissions);
    }

    public static boolean hasCameraAndAudio() {
        return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                cameraAudioOnlyPermissions);
    }

    public static boolean hasMediaPermissions() {
        // With DeviceFeatures.isApiBelow30 set, storage permissions are required alongside camera
        // and audio; otherwise camera and audio alone are enough.
        return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                DeviceFeatures.isApiBelow30 ? cameraAudioStoragePermissions : cameraAudioPermissions);
    }

    public static boolean hasLocationPermissions() {
        // Three tiers: fine location only when isApiBelow29 is set, fine plus background location
        // when isApiBelow30 is set, and activity recognition as well otherwise.
        if (DeviceFeatures.isApiBelow29) {
            return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                    fineLocationPermissions);
        } else if (DeviceFeatures.isApiBelow30) {
            return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                    locationWithBackgroundPermissions);
        } else {
            return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                    locationAndActivityPermissions);
        }
    }

    public static boolean hasFineLocation() {
        // Background location is demanded only when fineLocationOnly is off and isApiBelow29 is
        // not set; for example, fineLocationOnly true at any API level checks ACCESS_FINE_LOCATION
        // alone.
        if (!((VieApplication) TrackViewApp.getInstance()).fineLocationOnly && !DeviceFeatures.isApiBelow29) {
            return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                    locationBackgroundPermissions);
        } else {
            return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public static boolean hasRecordAudio() {
        return PermissionUtils.hasSelfPermissions(TrackViewApp.getInstance(),
                Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isAutoRevokeExempt(Context ctx) {
        // Before API 30 there is no auto-revoke, so the app counts as exempt.
        if (!isAutoRevokeSupported()) {
            return true;
        }
        PackageManager pm = ctx.getPackageManager();
        // isAutoRevokeWhitelisted reports whether this package is exempt from auto-revoke; it
        // exists only from API 30, which the guard above ensures.
        return pm.isAutoRevokeWhitelisted();
    }

    private static final boolean isAutoRevokeSupported() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static AlertDialogBuilder createNoPermissionDialog(Activity activity) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(R.string.permission_no_title);
        builder.setMessage(R.string.permission_no_message);
        // Not cancelable, so the user leaves through OK, which finishes the activity; the builder
        // is returned unshown.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        return builder;
    }

    public static void showRequestPermissionDialog(Activity activity) {
        // Same settings prompt, with the general request title and message.
        showGoToSettingsDialog(activity, R.string.permission_request_title, R.string.permission_request_message);
    }

    public static void showGoToSettingsDialog(Activity activity, int titleResId, int msgResId) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(titleResId);
        builder.setMessage(msgResId);
        // Cancel has no listener and only closes the dialog; back also closes it because the
        // dialog is cancelable.
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.permission_request_go_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands off to Navigator.openAppSettings, then closes the dialog.
                Navigator.openAppSettings(activity);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /** The microphone was refused: explains it and offers the app settings. */
    public static void showMicPermissionDenied(Activity activity) {
        showGoToSettingsDialog(activity, R.string.permission_no_title, R.string.permission_mic_denied);
    }

    public static void showRemoteNoPermissionDialog(Activity activity) {
        // Passing null leaves the dialog cancelable, as showConfirmDialog decides.
        showRemoteNoPermissionDialogWithListener(activity, null);
    }

    public static void showConfirmDialog(Activity activity, int titleResId, int msgResId, DialogInterface.OnClickListener listener) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(titleResId);
        builder.setMessage(msgResId);
        // With a listener the dialog cannot be cancelled, so the user leaves through OK and the
        // listener runs; with no listener, back may dismiss it.
        builder.setCancelable(listener==null);
        builder.setPositiveButton(R.string.ok, listener);
        builder.show();
    }

    public static void showRemoteNoPermissionDialogWithListener(Activity activity, DialogInterface.OnClickListener listener) {
        showConfirmDialog(activity, R.string.permission_no_title, R.string.permission_remote_no_message, listener);
    }

}
