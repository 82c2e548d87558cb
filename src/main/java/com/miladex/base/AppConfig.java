package com.miladex.base;

import android.content.res.Resources;
import android.provider.Settings;

import app.cybrook.trackview.R;

public class AppConfig {
    public static boolean isDebugMode;

    public static int whiteColor;

    public static int globalPadding;

    public static int smallPadding;
    public static boolean isEnabled = true;

    /**
     * Fixed when the class loads: simulated builds use the test server, all others the main
     * server.
     */
    public static final String baseUrl = DeviceFeatures.isSimulatedBuild() ?
            "https://test-server.example/" : "https://main-server.example/";
    /**
     * Every URL below derives from baseUrl, so they follow the same server choice.
     */
    public static final String manualUrl = baseUrl + "manual.html";
    public static final String demoVideoUrl = baseUrl + "redirect/demovideo_global.html";
    public static final String chomeUrl = baseUrl + "chome/chome.html?qr=";
    /**
     * Except the latest-version files, which come from the update server setting
     * (R.string.update_server_url; a stand-in on this machine here).
     */
    public static final String updateServerUrl = TrackViewApp.getStringRes(R.string.update_server_url);
    public static final String latestChomeJsonUrl = updateServerUrl + "chome/latest_chome.json";
    public static final String latestDtvJsonUrl = updateServerUrl + "chome/latest_dtv.json";
    public static final String latestProJsonUrl = updateServerUrl + "pro/latest_pro.json";

    static {
        Resources res = TrackViewApp.getAppResources();
        res.getColor(R.color.text_dark);
        res.getColor(R.color.text_light);
        whiteColor = res.getColor(R.color.text_white);

        globalPadding =  TrackViewApp.getDimensionPixels(R.dimen.global_padding);
        TrackViewApp.getDimensionPixels(R.dimen.global_padding_big);
        TrackViewApp.getStringRes(R.string.license_key);
        smallPadding = res.getDimensionPixelSize(R.dimen.global_padding);
        res.getDimensionPixelSize(R.dimen.global_padding_small);
        res.getDimensionPixelSize(R.dimen.global_large_padding);
        new StringBuilder().append(baseUrl).append("settings.html");
        new StringBuilder().append(baseUrl).append("pro/pro.html?qr=");
    }

    /** The build for mainland China (user-name sign-in only, local servers). */
    public static boolean isChinaBuild() {
        return false;
    }

    /** The login form may point the session at a local account server. */
    public static boolean isLocalServerBuild() {
        return isChinaBuild();
    }

    /** The login form keeps the password to fill it in next time. */
    public static boolean shouldSavePassword() {
        return true;
    }

    public static void readAndroidId() {
        Settings.Secure.getString(TrackViewApp.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
