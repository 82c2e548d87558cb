/*
 * Handles an OAuth redirect that arrives as an intent whose data URI carries a path and either a
 * code or an error query parameter. onCreate drops intents with no path, reports a missing code as
 * a failed login, and otherwise strips the leading slash and compares the path with
 * GoogleOAuth.redirectUri. A matching path goes to returnToApp, which stores the code and restarts
 * the main screen in a fresh task. Any other path goes to forwardIntentToOriginalApp, which maps
 * the path to a package and re-sends the same intent there, or finishes a TV login in this app
 * when the session flag is set.
 */
package com.miladex.sender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.cybrook.trackview.R;

import app.navigation.Logger;
import app.navigation.Navigator;
import app.navigation.ErrorLogger;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.login.GoogleOAuth;

import analytics.Analytics;

import events.EventBus;
import events.LoginStateEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives the OAuth redirect and either completes the login in this app or
 * forwards the code to the app that the redirect path belongs to.
 */
public class LoginCallbackActivity extends Activity {
    /**
     * Redirect paths are read once from string resources when the class loads.
     * forwardIntentToOriginalApp compares them with equals against the path after its leading
     * slash is removed, so each must hold the path without that slash.
     */
    private static final String redirectTrackview = TrackViewApp.getStringRes(R.string.oauth_redirect_trackview);
    private static final String redirectFmp = TrackViewApp.getStringRes(R.string.oauth_redirect_fmp);
    private static final String redirectPro = TrackViewApp.getStringRes(R.string.oauth_redirect_pro);
    private static final String redirectFamily = TrackViewApp.getStringRes(R.string.oauth_redirect_family);
    private static final String redirectFamilyOtt = TrackViewApp.getStringRes(R.string.oauth_redirect_familyott);
    private static final String redirectCvte = TrackViewApp.getStringRes(R.string.oauth_redirect_cvte);
    private static final String redirectCvteDtv = TrackViewApp.getStringRes(R.string.oauth_redirect_cvtedtv);

    /**
     * The code is saved in AppPrefs before the main intent starts, so the main screen can read it.
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so back navigation cannot return
     * to this callback screen.
     */
    public static void returnToApp(Activity activity, String code) {
        Intent intent = Navigator.createMainIntent(activity);
        AppPrefs.setLoginCode(code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    void forwardIntentToOriginalApp(String path, String code) {
        Logger.debug("forwardIntentToOriginalApp path %s", path);
        // packageName stays null for an unknown path and for the session-flag branch, and the null
        // check below then skips forwarding.
        String packageName = null;
        if (redirectTrackview.equals(path)) {
            packageName = "app.cybrook.trackview";
        } else if (redirectFmp.equals(path)) {
            packageName = "net.cybrook.trackview";
        } else if (redirectPro.equals(path)) {
            packageName = "app.trackview.pro";
        } else if (redirectFamily.equals(path)) {
            packageName = "app.familynk";
        } else if (redirectCvte.equals(path)) {
            packageName = "app.familycvte";
        } else if (redirectFamilyOtt.equals(path) || redirectCvteDtv.equals(path)) {
            // With the session flag false, each TV path forwards to its own package. With it true,
            // the code is handled here: it is stored in loginExtra, a logged-in LoginStateEvent is
            // posted, the main activity opens, and the flag is cleared so the next redirect
            // forwards again.
            if (!VieApplication.sessionFlag) {
                // If is OTT version
                if (redirectFamilyOtt.equals(path)) {
                    packageName = "tv.familynk";
                } else {
                    packageName = "tv.familycvte";
                }
            } else {
                VieApplication.loginExtra = code;
                EventBus.post(new LoginStateEvent(true));
                Navigator.openMainActivity(this);
                VieApplication.sessionFlag = false;
            }
        }

        // Nothing to forward
        if (packageName == null)
            return;

        // The incoming intent is copied with its data URI and only its component is changed, so
        // the target package receives the same path and code in an activity class with the same
        // name.
        Intent fwdIntent = new Intent(getIntent());
        fwdIntent.setClassName(packageName, "com.miladex.sender.LoginCallbackActivity");
        // startActivity throws if that package or activity cannot be started. The error is
        // reported and this activity still finishes.
        try {
            startActivity(fwdIntent);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String path = null;
        if (intent.getData() != null) {
            path = intent.getData().getPath();
        }

        // With no data URI, or with an empty path, there is nothing to handle, so the activity
        // closes at once.
        if (StringUtils.isEmpty(path)) {
            finish();
            return;
        }

        String code = intent.getData().getQueryParameter("code");
        // An empty code means the redirect carried no code. The error parameter, which may be
        // null, is logged and reported before GoogleOAuth handles the failure.
        if (StringUtils.isEmpty(code)) {
            String err = intent.getData().getQueryParameter("error");
            Logger.debug("Didn't get code: %s", err);
            Analytics.reportError("ERR_LOGIN", err);

            GoogleOAuth.handleAuthFailure(this);
        } else {
            // Remove preceding /
            path = path.substring(1);

            if (!GoogleOAuth.redirectUri.equals(path)) {
                // forwardIntentToOriginalApp already finishes when it finds a package. This call
                // also closes the screen for paths that forward nothing.
                forwardIntentToOriginalApp(path, code);
                finish();
                return;
            }

            Logger.info("Successfully get code");
            returnToApp(this, code);
        }
    }
}
