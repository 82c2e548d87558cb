package com.miladex.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * The start-up gate. The app may run when the device clock is plausible and no required update
 * is pending:
 * <ul>
 * <li>{@link #STATUS_DATE_INCORRECT}: the clock is more than a day behind the time this version was
 * installed, so signed requests and the licence dates cannot be trusted;</li>
 * <li>{@link #STATUS_OUTDATED}: the remote config's latest version is marked required and is newer
 * than this one.</li>
 * </ul>
 */
public class ServiceChecks {

    public static final int STATUS_OK = 0;
    public static final int STATUS_DATE_INCORRECT = 1;
    public static final int STATUS_OUTDATED = 2;

    static final long DAY_MS = 24L * 3600 * 1000;

    /** 0 when the app may go on; 1 for a wrong date; 2 when it is outdated. */
    public static int checkStatus(Activity activity) {
        return status();
    }

    static int status() {
        TrackViewApp app = TrackViewApp.getInstance();
        long installed = 0;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            installed = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        if (installed > 0 && System.currentTimeMillis() < installed - DAY_MS)
            return STATUS_DATE_INCORRECT;

        JSONObject versionInfo = AppUpdateManager.getInstance().versionInfo;
        if (versionInfo != null && versionInfo.optBoolean("required")
                && AppUpdateManager.getInstance().getLatestVersionCode() > TrackViewApp.getVersionCode())
            return STATUS_OUTDATED;
        return STATUS_OK;
    }

    /** The main service may run only while the app may. */
    public static boolean isServiceAllowed() {
        return status() == STATUS_OK;
    }

    /** The service does its work and asks to be kept running only while the app may run. */
    public static boolean isStickyAllowed() {
        return status() == STATUS_OK;
    }
}
