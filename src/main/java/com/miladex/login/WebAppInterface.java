/*
 * Lets page JavaScript in the login screen's WebView hand credentials to the activity or report a
 * finished registration. A login call is moved to the UI thread and goes through only while the
 * WebView shows a page on the same host and scheme as the signup URL.
 */
package com.miladex.login;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import app.cybrook.trackview.R;

import com.miladex.base.VieApplication;
import app.navigation.Logger;

public class WebAppInterface {
    ChinaLoginActivity _activity;

    /** Instantiate the interface and set the activity */
    WebAppInterface(ChinaLoginActivity activity) {
        _activity = activity;
    }

    @JavascriptInterface
    public void login(final String username, final String password) {
        Logger.log("WebAppInterface.login %s", username);
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWebDomainPage()) {
                    _activity.fillCredentials(username, password);
                }
            }
        });
    }

    private boolean isWebDomainPage() {
        if (_activity._webview == null || _activity._webview.getUrl() == null) {
            return false;
        }
        Uri page = Uri.parse(_activity._webview.getUrl());
        Uri expected = Uri.parse(_activity.getString(R.string.signup_url, VieApplication.getWebDomain()));
        return page.getHost() != null && page.getHost().equalsIgnoreCase(expected.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(expected.getScheme());
    }

    @JavascriptInterface
    public void onRegisterSuccess(String userId, String username) {
        Logger.log("WebAppInterface.onRegisterSuccess %s, %s", userId, username);
        _activity.clearWebLoaded();
    }
}
