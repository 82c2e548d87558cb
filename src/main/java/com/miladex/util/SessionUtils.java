package com.miladex.util;

import android.app.Activity;
import android.content.Context;

import com.miladex.base.AppPrefs;

import app.navigation.Logger;
import app.navigation.Navigator;

/** The steps around a sign-in from the login screen. */
public class SessionUtils {

    /** A sign-in from the login form starts: the old OAuth state no longer applies. */
    public static void onLoginStart(Context context) {
        Logger.info("login start");
        AppPrefs.setLoginCode(null);
    }

    /** Signed in from the login screen: the main screen and the main service take over. */
    public static void onLoginSuccess(Activity activity) {
        Navigator.openMainActivity(activity);
        Navigator.startMainServiceOrForeground(activity);
    }
}
