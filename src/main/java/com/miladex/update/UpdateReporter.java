package com.miladex.update;

import android.app.Activity;

import com.miladex.base.AppUpdateManager;
import com.miladex.base.TrackViewApp;

import analytics.Analytics;

/** Reports a manual update check: this build's version and the latest one known from remote config. */
public class UpdateReporter {
    public static void report(Activity activity) {
        Analytics.logEvent("CHECK_UPDATES", TrackViewApp.getVersionName() + " latest "
                + AppUpdateManager.getInstance().getLatestVersionCode());
    }
}
