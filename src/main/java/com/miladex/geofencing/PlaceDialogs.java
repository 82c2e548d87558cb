/*
 * Static helpers that build and show alert dialogs for the place screens. They cover a device
 * platform that lacks the place feature, a place list that has hit its limit, and location
 * services that are off or in an unsuitable mode. Each method gets a fresh builder from
 * DialogFactory, sets text and buttons, and shows it at once, so nothing is kept between calls.
 * Both location dialogs send the user to the system location settings screen from OK, and
 * showWrongLocationMode also returns its builder.
 */
package com.miladex.geofencing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.cybrook.trackview.R;

import com.miladex.base.DeviceNames;
import com.miladex.base.TrackViewApp;
import com.miladex.main.devices.Device;

import app.navigation.DialogFactory;

import dialogs.AlertDialogBuilder;

public class PlaceDialogs {

    /**
     * The device name passed in fills the placeholder in the Android message's format string, so
     * the dialog names the device that lacks the feature.
     */
    public static void showAndroidNotSupported(Context context,
                                               String deviceName) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setMessage(TrackViewApp.getFormattedString(
                R.string.feature_not_support_android, deviceName));
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setNotCancelable();
        dialog.show();
    }

    // Device types 0/4 get the PC message, 2/5 the iOS one, 1/3 the Android one
    public static void showNotSupported(Context context, Device device) {
        // A type outside 0 to 5 matches no branch, so no dialog is shown at all.
        if (device.type == 0
                || device.type == 4) {
            showPcNotSupported(context);
        } else if (device.type == 2
                || device.type == 5) {
            showIosNotSupported(context);
        } else if (device.type == 1
                || device.type == 3) {
            // Only the Android case names the device, using the display name looked up from its
            // jid.
            showAndroidNotSupported(context,
                    DeviceNames.getDisplayName(device.jid));
        }
    }

    public static void showIosNotSupported(Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setMessage(R.string.feature_not_support_ios);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setNotCancelable();
        dialog.show();
    }

    /**
     * The context is final so the anonymous OK listener can use it to start the settings screen.
     */
    public static void showLocationServiceOff(final Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setTitle(R.string.error);
        dialog.setMessage(R.string.location_service_off_content);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception from startActivity, such as no activity handling the
                        // settings action, is caught and ignored, so the dismiss below still runs.
                        try {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {

                        }
                        dialog.dismiss();
                    }
                });
        // Unlike the not-supported dialogs, setNotCancelable is not called here, and Cancel closes
        // the dialog without opening settings.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public static void showPcNotSupported(Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setMessage(R.string.feature_not_support_pc);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setNotCancelable();
        dialog.show();
    }

    /**
     * Only a title, a message and OK with no listener, so nothing follows from the user's choice.
     */
    public static void showAddLimitReached(Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setTitle(R.string.place_list_add_limit_title);
        dialog.setMessage(R.string.place_list_add_limit_message);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    public static AlertDialogBuilder showWrongLocationMode(final Context context) {
        AlertDialogBuilder dialog = DialogFactory.create(context);
        dialog.setTitle(R.string.wrong_location_mode_title);
        // The message is HTML: the intro text, then two lines for the high accuracy and battery
        // saving modes, each starting with a line break and a dash padded by non-breaking spaces,
        // because HTML would collapse ordinary spaces and lose the indent.
        dialog.setHtmlMessage(TrackViewApp.getStringRes(R.string.wrong_location_mode_content)
                + "<br>&nbsp;&nbsp;-&nbsp;&nbsp;" + TrackViewApp.getStringRes(R.string.location_mode_high_accuracy)
                + "<br>&nbsp;&nbsp;-&nbsp;&nbsp;" + TrackViewApp.getStringRes(R.string.location_mode_battery_saving));
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {

                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
        // The builder is returned after show(), so the caller holds the dialog that is already on
        // screen.
        return dialog;
    }
}
