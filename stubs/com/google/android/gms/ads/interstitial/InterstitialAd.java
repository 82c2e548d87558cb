// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served).
// It loads nothing from outside: loads and shows are answered on this machine through the callbacks.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public abstract class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, request, new InterstitialAd(adUnitId) {
        }, callback);
    }
}
