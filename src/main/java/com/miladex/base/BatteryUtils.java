/*
 * Turns the last battery broadcast into one bucket, checking for charging before the charge.
 */
package com.miladex.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The battery as the device list shows it. */
public class BatteryUtils {

    public static final int LEVEL_CHARGING = 5;

    /**
     * 0..4 for the charge (0 below 20 %, 4 from 80 %), 5 while charging, -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        // A null receiver registers nothing and just returns the sticky battery broadcast, or
        // null.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return -1;
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
            return LEVEL_CHARGING;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1, and a scale of 0 would divide by zero.
        if (level < 0 || scale <= 0)
            return -1;
        // Level 37 of scale 50 gives 74 %, bucket 3; 100 % gives 5, capped to 4.
        int percent = level * 100 / scale;
        return Math.min(4, percent / 20);
    }
}
