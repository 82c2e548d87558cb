package com.miladex.base;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * "Improve connection": leaving the app out of battery optimisation keeps it reachable in the
 * background.
 */
public class ImproveUtils {

    public static boolean isImproveSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** The app is already left out of battery optimisation. */
    public static boolean isImproved(Context context) {
        if (!isImproveSupported())
            return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** The system has a settings screen to do it. */
    public static boolean canImprove(Context context) {
        return isImproveSupported()
                && new android.content.Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean needsImprove() {
        Context context = TrackViewApp.getInstance();
        return isImproveSupported() && !isImproved(context);
    }
}
