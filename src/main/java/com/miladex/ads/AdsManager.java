/*
 * Decides whether ads may show, and drives banner, exit-banner and interstitial ads through the
 * Mobile Ads SDK. One shared instance is set up by init, which reads the remote-config values
 * show_ads and preAdType2, initializes the SDK and builds two InterstitialAdWrapper objects, a
 * pre-ad one and a regular one. preloadAds, showInterstitial and showPreInterstitial then work on
 * those wrappers, so they rely on init having run. shouldShowAds is the gate every path checks.
 * The show times that recordInterShown and recordPreShown save to main prefs hold back the next
 * show until the remote-config cooldown has passed.
 */
package com.miladex.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.RemoteConfigManager;
import com.miladex.base.TrackViewApp;
import com.miladex.billing.PurchaseManager;
import com.miladex.main.overlay.OverlayState;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.ViewUtils;

import analytics.Analytics;

import org.apache.commons.lang3.StringUtils;

public class AdsManager {
    /**
     * When set, shouldShowAds returns true without the subscription and overlay checks, though TV
     * builds still get false, and showPreInterstitial waits only one minute.
     */
    public static boolean alwaysShow;
    /**
     * Set by onAdError; the next showInterstitial call that passes the mode check skips one ad and
     * clears it.
     */
    private boolean hadError = false;
    private Activity activity;
    private AdView exitBannerView;
    private InterstitialAdWrapper preInterstitial, interstitial;
    /**
     * Returned by getAdHeight until setAdHeight changes it, except on simulated builds, which get
     * 0.
     */
    private int adHeight = 12;
    private boolean initialized;
    /**
     * Read from preAdType2 in init. Only 1 allows pre-interstitials; ComboBannerView loads its
     * large banner when this is 0, which is also the value before init.
     */
    public int preAdType;
    /**
     * Read from show_ads in init. Values 1 and 3 enable the pre-interstitial, 2 and 3 the regular
     * one, and 0 enables neither.
     */
    int adsMode;

    private static AdsManager instance;
    public static AdsManager getInstance() {
        if (instance == null) instance = new AdsManager();
        return instance;
    }

    public AdsManager() {
        String nativeLargeId = AdIds.nativeLargeId;
    }

    private static void onInitComplete(InitializationStatus initializationStatus) {
        Logger.e("Ads onInitializationComplete: " + initializationStatus);
    }

    public static void recordInterShown() {
        AppPrefs.saveLongToMain("PREF_LAST_INTER_TIME", System.currentTimeMillis());
    }

    public static void recordPreShown() {
        AppPrefs.saveLongToMain("PREF_LAST_PRE_TIME", System.currentTimeMillis());
    }

    /**
     * Checked in order: a TV build never shows ads, alwaysShow forces them, and otherwise ads need
     * an unsubscribed user and the overlay's permission.
     */
    public static boolean shouldShowAds() {
        if (DeviceFeatures.isTvBuild()) {
            return false;
        }

        if (alwaysShow) {
            return true;
        }

        if (!PurchaseManager.getInstance().isUnsubscribed()) return false;
        if (!OverlayState.isAdsAllowed()) return false;
        return true;
    }

    private static boolean showExitBanner() {
        return shouldShowAds() && RemoteConfigManager.getInstance().getBoolean("exit_banner");
    }

    public void onAdsChanged(boolean availability) {
    }

    /**
     * A null banner, which createBannerView returns when ads are off, is ignored.
     */
    void addBanner(ViewGroup container, View banner) {
        if (banner == null) return;
        // The banner is added hidden, at bottom centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        ViewUtils.setVisible(banner, false);
        container.addView(banner, params);
    }

    public AdRequest createAdRequest() {
        return buildAdRequest();
    }

    AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AdView getBannerView() {
        return exitBannerView;
    }

    public int getAdHeight() {
        if (DeviceFeatures.isSimulatedBuild()) return 0;
        return adHeight;
    }

    /**
     * Returns whether an exit banner is now loading; when one is not allowed, the old view is
     * cleared so that getBannerView returns null.
     */
    public boolean loadExitBanner(Activity activity) {
        if (!showExitBanner()) {
            exitBannerView = null;
            return false;
        }

        exitBannerView = new AdView(activity);
        exitBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        String adId = AdIds.idPrefix + TrackViewApp.getStringRes(R.string.banner_exit_id);
        exitBannerView.setAdUnitId(adId);
        exitBannerView.loadAd(createAdRequest());
        return true;
    }

    public void onAdError() {
        Analytics.logEvent("AD_ON_ERROR");
        hadError = true;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // Both modes are re-read on every call, even when the early return below skips the SDK
        // setup.
        adsMode = (int) RemoteConfigManager.getInstance().getLong("show_ads");
        preAdType = (int) RemoteConfigManager.getInstance().getLong("preAdType2");

        // Returns early only when ads are off and an earlier init succeeded, so a first call
        // initializes the SDK and wrappers even with ads off.
        if (!shouldShowAds() && initialized) return;
        try {
            MobileAds.initialize(TrackViewApp.getInstance(), initializationStatus -> onInitComplete(initializationStatus));
            MobileAds.setAppMuted(true);
            final String interUnitId = AdIds.idPrefix + AdIds.interId;
            final String interUnitId2 = AdIds.idPrefix + AdIds.interId2;
            // Both wrappers keep this activity, so their ads load and show against the activity
            // passed to the latest full setup.
            preInterstitial = new InterstitialAdWrapper(activity, interUnitId, true);
            interstitial = new InterstitialAdWrapper(activity, interUnitId2, false);
            if (preAdType == 1) {
                if (adsMode == 1 || adsMode == 3) preInterstitial.requestNew();
            }
            if (adsMode == 2 || adsMode == 3) {
                interstitial.requestNew();
            }
            // Reached only if nothing above threw; a failure leaves this false, so the next init
            // runs the setup again.
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            ErrorLogger.log(e);
        }
    }

    /**
     * Requests the interstitials the current mode will show (the preload part of init), so the
     * next show finds one loaded. Nothing happens before init has built the wrappers.
     */
    public void preloadAds() {
        if (!shouldShowAds()) return;
        // The null checks make this a no-op until init has built the wrappers.
        if (preInterstitial != null && preAdType == 1 && (adsMode == 1 || adsMode == 3)) {
            preInterstitial.requestNew();
        }
        if (interstitial != null && (adsMode == 2 || adsMode == 3)) {
            interstitial.requestNew();
        }
    }

    public void trimString(String string) {
        if (!StringUtils.isNotEmpty(string)) return;
        string.trim();
    }
    
    public void setAdHeight(int v) {
        adHeight = v;
    }
    
    public View createBanner(ViewGroup container) {
        return createBannerView( container, false);
    }

    /**
     * Builds the banner on the activity stored by init, as a medium rectangle or, on the global TV
     * variant, a smart banner, and adds it hidden; no ad is requested here.
     */
    public View createBannerView(ViewGroup container, boolean isNative) {
        if (!shouldShowAds()) return null;
        AdView banner = new AdView(activity);
        AdSize size = AdSize.MEDIUM_RECTANGLE;
        if (DeviceFeatures.isGlobalTvVariant()) size = AdSize.SMART_BANNER;
        banner.setAdSize(size);
        String adId = AdIds.idPrefix + AdIds.bannerId;
        banner.setAdUnitId(adId);
        addBanner(container, banner);
        return banner;
    }
    
    public void removeBanner(ViewGroup container, View banner) {
        container.removeView(banner);
    }

    public void showInterstitial() {
        if (!shouldShowAds()) {
            Analytics.logEventWithValue("AD_SHOULD_NOT_SHOW", shouldShowAds());
            return;
        }
        // Regular interstitials run only in modes 2 and 3.
        if (adsMode == 0 || adsMode == 1) return;
        if (hadError) {
            hadError = false;
            Logger.e("AdsUtils skip ad on error");
            Analytics.logEvent("ERR_AD_INTERSTITIAL_SKIPPED");
            return;
        }
        long lastTime = AppPrefs.getMainPrefs().getLong("PREF_LAST_INTER_TIME", 0);
        // The cooldown is in minutes: with ads_cooldown = 5, a show waits until 5 × 60 × 1000 =
        // 300,000 ms after the last dismissal.
        if (System.currentTimeMillis() - lastTime < RemoteConfigManager.getInstance().getLong("ads_cooldown") * 60 * 1000) return;
        try {
            interstitial.show();
        } catch (Exception e) {
            Analytics.logEvent("ERR_AD_INTERSTITIAL_SHOW");
            ErrorLogger.log(e);
        }
    }

    public void showPreInterstitial() {
        if (!shouldShowAds()) return;
        if (adsMode == 0 || adsMode == 2) return;
        if (preAdType != 1) return;
        long lastTime = AppPrefs.getMainPrefs().getLong("PREF_LAST_PRE_TIME", 0);
        long interCoolDown = alwaysShow ? 1 : RemoteConfigManager.getInstance().getLong("ads_cooldown");
        if (System.currentTimeMillis() - lastTime < interCoolDown * 60 * 1000) return;
        // Unlike showInterstitial, this path neither checks hadError nor catches exceptions from
        // show.
        preInterstitial.show();
    }
    
    /**
     * v is visible exactly when shouldShowAds is true.
     */
    public void setAdVisibility(View v) {
        if (!shouldShowAds()) {
            ViewUtils.setVisible(v, false);
        } else {
            ViewUtils.setVisible(v, true);
        }
    }
}
