package com.miladex.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.cybrook.trackview.R;

import com.google.android.gms.auth.GoogleAuthUtil;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;

import analytics.Analytics;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.Navigator;

/**
 * The Google side of the account: the access token the requests carry (refreshed through the
 * Google sign-in service), the browser pages it opens, and the end of a browser sign-in that came
 * back without a code.
 */
public class GoogleOAuth {
    public interface TokenCallback {
        void onResult(String token);
    }

    /** The path (without "/") of this app's OAuth redirect; LoginCallbackActivity matches it. */
    public static final String redirectUri = TrackViewApp.getStringRes(R.string.oauth_redirect_trackview);

    static final String SCOPE = "oauth2:email profile";
    static final String PREF_LAST_GTOKEN_TIME = "PREF_LAST_GTOKEN_TIME";
    static final String PREF_OAUTH_EMAIL = "PREF_OAUTH_EMAIL";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gets a fresh access token for the account's e-mail address off the main thread, stores it
     * with the time it was issued (TokenRefresher reads that time), and hands it to the callback
     * on the main thread; null when the service refused. The time is stored in both cases, so a
     * refused refresh is not retried at once in a loop.
     */
    public static void refreshAccessToken(final boolean force, final TokenCallback callback) {
        final String email = getEmailPreference();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(TrackViewApp.getInstance(),
                            email == null ? null : new Account(email, "com.google"), SCOPE);
                    AppPrefs.saveOauthToken(token);
                } catch (Exception e) {
                    Logger.error("refreshAccessToken failed: " + e);
                    Analytics.logError("ERR_TOKEN_REFRESH", String.valueOf(force));
                }
                AppPrefs.saveLongToMain(PREF_LAST_GTOKEN_TIME, System.currentTimeMillis());
                final String result = token;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "GoogleOAuthRefresh").start();
    }

    /** The account e-mail address the tokens are asked for. */
    public static void updateEmailPreference(String email) {
        AppPrefs.saveStringToMain(PREF_OAUTH_EMAIL, email);
    }

    static String getEmailPreference() {
        String email = AppPrefs.getMainPrefs().getString(PREF_OAUTH_EMAIL, null);
        return email != null ? email : AppPrefs.getLastEmail();
    }

    /** Opens a page of the sign-in or payment flow in the browser. */
    public static void launchChromeTab(Activity activity, String url, String title) {
        Logger.info("launchChromeTab %s", title);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * A browser sign-in came back without a code: the login screen opens again, told that the
     * sign-in failed.
     */
    public static void handleAuthFailure(Activity activity) {
        Analytics.logEvent("OAUTH_FAILED");
        Navigator.openLoginWithFailure(activity);
        activity.finish();
    }
}
