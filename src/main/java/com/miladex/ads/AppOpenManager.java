/*
 * Shows an app-open ad each time the whole process comes to the foreground. The constructor
 * registers for two kinds of callback: per-activity callbacks, which keep currentActivity on the
 * latest started or resumed activity, and process lifecycle events, whose ON_START calls
 * showAdIfAvailable. A loaded ad stays usable for four hours. A show needs shouldShowAds to pass
 * and a device that is not TV XLarge. Each dismissal or failed show drops the ad and loads the
 * next one, and finding no usable ad also starts a load.
 */
package com.miladex.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;

import java.util.Date;

import app.navigation.Logger;

/** Loads App Open Ads and shows them when the app comes to the foreground. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String openAdUnitId = AdIds.idPrefix + AdIds.openId;
    /**
     * Static, so every AppOpenManager shares it; set once an ad is on screen and cleared on
     * dismissal, it blocks a second show in between.
     */
    private static boolean isShowingOpenAd = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    /**
     * Time of the last successful load in ms. It is 0 before any load, which wasLoadedWithinHours
     * treats as long expired.
     */
    private long loadTime = 0;

    private final TrackViewApp application;

    public AppOpenManager(TrackViewApp myApplication) {
        this.application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * True when the last load is younger than hours. For example, hours = 4 gives a window of 4
     * × 3,600,000 = 14,400,000 ms.
     */
    private boolean wasLoadedWithinHours(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    public void loadAd() {
        // No request is made while a fresh ad is held.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Logger.e("Ads: onAppOpenAdLoaded");
                // Stamping loadTime starts the four-hour window that isAdAvailable checks.
                AppOpenManager.this.appOpenAd = ad;
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Nothing is retried here; the next foreground event requests again through
                // showAdIfAvailable.
                Logger.e("Ads: onAppOpenAdFailedToLoad: " + loadAdError);
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, openAdUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    public void showAdIfAvailable() {
        if (!AdsManager.shouldShowAds()) {
            return;
        }

        // Large TV devices get no app-open ads, even when shouldShowAds passes.
        if (DeviceFeatures.isTvXLarge()) {
            return;
        }

        if (!isShowingOpenAd && isAdAvailable()) {
            Logger.e("Ads: Will show open ads.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad and the static flag before loading lets the next
                            // foreground event show the new ad.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingOpenAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Logger.e("Ads: onAdFailedToShowFullScreenContent: "
                                    + adError);
                            // A spent ad does not show again: drop it and load the next.
                            AppOpenManager.this.appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingOpenAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown on the activity recorded by the lifecycle callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            Logger.e("Ads: Can not show open, fetch new");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and resumed both record the activity, so the latest visible one hosts the ad.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity that hosts the ad clears the reference; another one going away leaves it.
        if (currentActivity == activity) currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs on every process-level start, both the first launch and each return from the
        // background.
        showAdIfAvailable();
        Logger.e("Ads: on App Start");
    }
}
