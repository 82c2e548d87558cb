/*
 * Process-wide Application that owns static state: the app context and resources, store and web
 * links, and the wake and Wi-Fi locks. onCreate fills the context and resources, then applies the
 * lock preference, then fills the string fields in initApp, then registers activity callbacks. The
 * static helpers for strings, toasts and locks rely on that order. The activity callbacks count
 * started activities to track whether any screen is visible.
 */
package com.miladex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.cybrook.trackview.R;

import app.navigation.Logger;
import app.navigation.ErrorLogger;
import app.navigation.Navigator;

import com.squareup.leakcanary.LeakCanary;

import devicesync.FirestoreSync;
import events.AppBackgroundEvent;
import events.EventBus;

public class TrackViewApp extends Application {
    
    /**
     * Prefix joined with a package name to form the market links below and marketUrl in initApp.
     */
    public static String marketUrlPrefix = "market://details?id=";
    public static String appName;
    public static String networkOperator;
    public static String packageName;
    public static String marketUrl;
    public static String webUrl;
    public static String lifecircleMarketUrl = marketUrlPrefix + "com.example.appone";
    public static String teamlinkMarketUrl = marketUrlPrefix + "com.example.apptwo";
    public static String trackviewMarketUrl = marketUrlPrefix + "com.example.appthree";

    /**
     * Set once in onCreate. Static helpers called before then see null.
     */
    private static Context appContext;
    private static Resources appResources;
    protected static PowerManager.WakeLock partialWakeLock;
    protected static PowerManager.WakeLock fullWakeLock;
    protected static WifiManager.WifiLock wifiLock;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it equals the number of
     * activities currently started.
     */
    private int startedActivityCount = 0;
    public boolean appInForeground = false;
    FirestoreSync backgroundListener;

    private boolean _fromLauncher;

    public static void showToast(String text, int length) {
        // requires in UI thread
        Toast.makeText(appContext, text, length).show();
    }

    public static void logNoOp(String msg) {
    }

    public static String getStringRes(int res) {
        // A resource id of 0 gives null instead of a failed lookup. showToastRes, showErrorToast
        // and showToastWithDuration pass that null on.
        if (res == 0)
            return null;
        return TrackViewApp.getInstance().getString(res);
    }

    public static String getFormattedString(int res, Object... formatArgs) {
        return TrackViewApp.getInstance().getString(res, formatArgs);
    }

    public static boolean releasePartialLockIfIdle() {
        // Returns false and keeps the lock when LockPolicy says it is still needed. Otherwise the
        // lock is released and true is returned.
        if (LockPolicy.shouldHoldPartialLock())
            return false;
        TrackViewApp.releasePartialLock();
        return true;
    }

    public static void acquireLocks() {
        // Follows the saved preference: the Wi-Fi lock is held when the setting is on and released
        // when it is off.
        if (AppPrefs.isWifiLockOn())
            acquireWifiLock();
        else
            releaseWifiLock();
    }

    public static void acquireFullLock(int timeout) {
        Logger.info("acquireFullLock timeout: %d", timeout);
        // The lock is created lazily and reused. It dims the screen on and wakes the device when
        // acquired.
        if (fullWakeLock == null) {
            PowerManager pm = (PowerManager)(TrackViewApp.getInstance().getSystemService(Context.POWER_SERVICE));
            fullWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "FullWakeLock");
        }
        // A held lock is not acquired again, so a second call neither stacks references nor
        // changes the timeout. For example, acquireFullLock(5000) followed by
        // acquireFullLock(60000) within five seconds keeps the five-second expiry. A timeout of 0
        // or less holds the lock until it is released.
        if (!fullWakeLock.isHeld()) {
            if (timeout > 0)
                fullWakeLock.acquire(timeout);
            else
                fullWakeLock.acquire();
        }
    }

    public static void acquirePartialLock(int timeout) {
        Logger.info("acquirePartialLock %d", timeout);
        if (partialWakeLock == null) {
            PowerManager pm = (PowerManager)(TrackViewApp.getInstance().getSystemService(Context.POWER_SERVICE));
            partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PartialWakeLock");
        }
        // Same single-hold rule as the full lock. A CPU-only lock keeps the device running with
        // the screen off.
        if (!partialWakeLock.isHeld()) {
            if (timeout > 0)
                partialWakeLock.acquire(timeout);
            else
                partialWakeLock.acquire();
        }
    }

    public static void acquireWifiLock() {
        Logger.info("acquireWifiLock");
        // Created lazily in high-performance mode and acquired only when not already held.
        if (wifiLock == null) {
            WifiManager mgr = (WifiManager) getInstance().getSystemService(Context.WIFI_SERVICE);
            wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public static int getColorRes(int c) {
        return getAppResources().getColor(c);
    }

    public static TrackViewApp getInstance() {
        // The cast works because getApplicationContext returns this Application object. Before
        // onCreate runs it returns null.
        return (TrackViewApp) appContext;
    }

    public static int getDimensionPixels(int id) {
        return appResources.getDimensionPixelSize(id);
    }

    public static String getVersionName() {
        // Version name and code are fixed values here, not read from the package manager.
        return "3.7.10";
    }

    public static int getVersionCode() {
        return 3710;
    }

    public static void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(10);
    }

    public static void releaseFullLock() {
        Logger.info("releaseFullLock");
        Navigator.releaseWakeLock(fullWakeLock);
    }

    public static void releasePartialLock() {
        Navigator.releaseWakeLock(partialWakeLock);
    }

    public static void releaseWifiLock() {
        Logger.info("releaseWifiLock");
        // Releases only a lock that exists and is held. A release failure is logged and not
        // thrown.
        if (wifiLock != null && wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (Exception e) {
                Logger.info("releaseWifiLock error");
                ErrorLogger.logException(e);
            }
        }
    }

    public static Resources getAppResources() {
        return appResources;
    }

    public static void showToastRes(int text) {
        String msg = getStringRes(text);
        logNoOp(msg);
    }

    public static void showErrorToast(int text) {
        String msg = getStringRes(text);
        showToastMessage(msg);
    }

    public static void showToastWithDuration(int text, int length) {
        String msg = getStringRes(text);
        showToast(msg, length);
    }

    public static void showToastMessage(final String text) {
        // Always uses the long duration. Like showToast, it must be called on the UI thread.
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }

    /** Signs the session in again when it is not (the main service's periodic work). */
    public static void restartIfNeeded() {
        TrackViewApp app = getInstance();
        // Only a VieApplication that reports not logged in starts a login, tagged
        // "RestartIfNeeded".
        if (app instanceof VieApplication && !((VieApplication) app).isLoggedIn())
            ((VieApplication) app).login("RestartIfNeeded");
    }

    public boolean isFromLauncher() {
        return _fromLauncher;
    }

    protected void initApp() {
        TrackViewApp.appName = TrackViewApp.getStringRes(R.string.app_name_en);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name comes from TelephonyManager. The market and web links are built from
        // this process's package name, so both point at whichever app is running.
        TrackViewApp.networkOperator = manager.getNetworkOperatorName();
        TrackViewApp.packageName = TrackViewApp.appContext.getPackageName();
        TrackViewApp.marketUrl = TrackViewApp.marketUrlPrefix + TrackViewApp.packageName;
        TrackViewApp.webUrl = "https://play.google.com/store/apps/details?id=" + TrackViewApp.packageName;
        TrackViewApp.getStringRes(R.string.play_url_tv);
        TrackViewApp.getStringRes(R.string.night_vision_url);

        Logger.info("VApplication.init");

        AppConfig.readAndroidId();

        ErrorLogger.init(this);

        // The stored on-create counter goes up by one on each call.
        AppPrefs.setAppOnCreateCount(AppPrefs.getAppOnCreateCount() + 1);
    }

    public void onAppBackground() {
        Logger.debug("App background");
        // Going to the background marks the next return as coming from the launcher, then posts
        // AppBackgroundEvent to subscribers.
        setFromLauncher(true);
        EventBus.post(new AppBackgroundEvent());
        Logger.debug("onAppBackground, _fromLauncher ---> %b", isFromLauncher());

        // The listener is detached only when Play services are allowed, and onAppForeground
        // reattaches it under the same check.
        if (DeviceFeatures.isPlayServicesAllowed()) {
            backgroundListener.removeListenerIfReady();
        }
    }

    public void onAppForeground() {
        Logger.debug("App foreground");

        if (DeviceFeatures.isPlayServicesAllowed()) {
            backgroundListener.attachListenerIfReady();
        }
    }

    /**
     * appContext and appResources must be assigned before acquireLocks and initApp, because both
     * go through getInstance and getStringRes. AppConfig's static block also reads getAppResources.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // LeakCanary is installed before anything else in startup.
        LeakCanary.install(this);
        appContext = getApplicationContext();
        appResources = appContext.getResources();

        TrackViewApp.acquireLocks();

        initApp();

        registerActivityCallbacks();
    }

    public void registerActivityCallbacks () {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // The 0 to 1 change marks the app as in the foreground. For example: A
                        // starts (1, true), B starts (2), A stops (1, still true), B stops (0,
                        // false).
                        if (startedActivityCount == 0)
                            appInForeground = true;
                        startedActivityCount++;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        startedActivityCount--;
                        if (startedActivityCount == 0)
                            appInForeground = false;
                    }
                });
    }

    public void setFromLauncher(boolean _fromLauncher) {
        this._fromLauncher = _fromLauncher;
    }
}
