/*
 * Loads and shows one interstitial ad unit for a given activity, holding at most one loaded ad.
 * requestNew starts a load whose callback stores the ad and attaches full-screen callbacks. show
 * displays the held ad, or requests one and shows it as soon as it loads. On dismissal the wrapper
 * records the show time in AdsManager, as a pre-ad or a regular one, and loads the next ad.
 */
package com.miladex.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.navigation.ErrorLogger;
import app.navigation.Logger;

import analytics.Analytics;

public class InterstitialAdWrapper {
    private final Activity activity;
    private final String adUnitId;
    /**
     * Picks which AdsManager timestamp a dismissal records.
     */
    private final boolean isPreAd;
    /**
     * Set when show finds nothing loaded. The next successful load shows at once and clears it; a
     * failed load clears it too.
     */
    private boolean showWhenLoaded;
    private InterstitialAd interstitialAd;

    public InterstitialAdWrapper(final Activity activity, final String adUnitId, boolean isPre) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.isPreAd = isPre;
    }

    public void requestNew() {
        Logger.e("AdsUtils requestNew pre: " + isPreAd);
        AdRequest adRequest = AdsManager.getInstance().createAdRequest();
        try {
            Analytics.logEvent("AD_INTERSTITIAL_REQUEST");
            // An exception while starting the load is logged and reported here; load errors that
            // come later arrive in onAdFailedToLoad.
            InterstitialAd.load(activity, adUnitId, adRequest, loadCallback);
        } catch (Exception e) {
            Analytics.logEvent("ERR_AD_INTERSTITIAL_GET");
            ErrorLogger.log(e);
        }
    }

    public void show() {
        if (interstitialAd != null) {
            Analytics.logEvent("AD_INTERSTITIAL_SHOWN");
            // The held reference is cleared in onAdShowedFullScreenContent, not here.
            interstitialAd.show(activity);
        } else {
            showWhenLoaded = true;
            requestNew();
        }
    }

    InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            Logger.e("Ads: _interListener onAdLoaded");
            InterstitialAdWrapper.this.interstitialAd = ad;
            InterstitialAdWrapper.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Logger.e("Ads: _interListener onAdClosed");
                    if (isPreAd) AdsManager.recordPreShown(); else AdsManager.recordInterShown();
                    // Loading right after dismissal keeps an ad ready for the next show.
                    requestNew();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // With the ad dropped once it is on screen, the next show requests a fresh one
                    // unless the load started after dismissal has finished.
                    InterstitialAdWrapper.this.interstitialAd = null;
                }
            });
            // Cleared before showing, so later preloads stay silent.
            if (showWhenLoaded) {
                showWhenLoaded = false;
                InterstitialAdWrapper.this.interstitialAd.show(activity);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Logger.e("Ads: _interListener onAdFailedToLoad");
            InterstitialAdWrapper.this.interstitialAd = null;
            // A show request ends with a failed load; a later preload must not show unprompted.
            showWhenLoaded = false;
        }
    };
}
