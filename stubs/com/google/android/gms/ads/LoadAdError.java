// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served).
// It loads nothing from outside: loads and shows are answered on this machine through the callbacks.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
