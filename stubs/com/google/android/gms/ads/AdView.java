// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served).
// It loads nothing from outside: loads and shows are answered on this machine through the callbacks.
// The banner view: loadAd answers onAdLoaded on the main thread when the view has an ad size and an
// ad unit id, and onAdFailedToLoad (ERROR_CODE_INVALID_REQUEST) when one is missing, as the SDK does.
// In XML, app:adSize and app:adUnitId give them.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            adSize = AdSize.fromName(attrValue(context, attrs, "adSize"));
            adUnitId = attrValue(context, attrs, "adUnitId");
        }
    }

    /** A plain or @string value of an app: attribute. */
    static String attrValue(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(RES_AUTO, name, 0);
        if (res != 0) return context.getString(res);
        return attrs.getAttributeValue(RES_AUTO, name);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean valid = request != null && adSize != null && adUnitId != null && !adUnitId.trim().isEmpty();
        handler.post(() -> {
            AdListener listener = adListener;
            if (listener == null) return;
            if (valid) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: ad size and ad unit id must be set", "com.google.android.gms.ads"));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
