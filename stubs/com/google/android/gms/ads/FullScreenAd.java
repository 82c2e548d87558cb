// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served).
// It loads nothing from outside: loads and shows are answered on this machine through the callbacks.
// Shared part of the full-screen ads here (not an SDK class): show reports showed then dismissed, or
// failed to show when there is no activity or the ad was shown already (an ad shows once).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback cb = callback;
        if (activity == null || shown) {
            final String why = activity == null ? "The activity is null" : "The ad has already been shown";
            if (cb != null) handler.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(1, why, "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        if (cb == null) return;
        handler.post(() -> {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            cb.onAdDismissedFullScreenContent();
        });
    }

    /** Answers a load: an ad for a non-blank unit id, else an invalid-request error. */
    protected static <T extends FullScreenAd> void answerLoad(String adUnitId, AdRequest request, final T ad,
                                                           final AdLoadCallback<T> callback) {
        final boolean valid = request != null && adUnitId != null && !adUnitId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (valid) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: no ad unit id", "com.google.android.gms.ads"));
            }
        });
    }
}
