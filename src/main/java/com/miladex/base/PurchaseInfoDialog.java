/*
 * Shows a subscription information page inside a dialog, only when Google Play can be used.
 * showRestorePurchase appends the device language to the configured link. It loads the page in a
 * full-width WebView sized to 60% of the screen height and places that view in a dialog titled for
 * purchase restoration.
 */
package com.miladex.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cybrook.trackview.R;

import app.navigation.DialogFactory;

import dialogs.AlertDialogBuilder;

import java.util.Locale;

public class PurchaseInfoDialog {
    private static WebView createWebView(Activity context, String infoUrl) {
        WebView wv = new WebView(context);
        int width = (int)DeviceFeatures.getScreenWidth();
        int height = (int)(DeviceFeatures.getScreenHeight() * 0.6);
        wv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);

                // Once loading finishes, JavaScript scrolls to 58% of the page height, e.g. a
                // 5000-pixel page opens at 2900.
                webview.loadUrl("javascript:window.scrollTo(0,document.body.scrollHeight * 0.58);");
            }
        });
        wv.loadUrl(infoUrl);
        return wv;
    }

    public static String appendLanguage(String url) {
        // Joins with "&", so the link must already carry a query string; with English as the
        // default language, "...?id=x" becomes "...?id=x&hl=en".
        return url + "&hl=" + Locale.getDefault().getLanguage();
    }

    public static void showRestorePurchase(final Activity context) {
        if (!DeviceFeatures.canUseGooglePlay()) return;

        String url = TrackViewApp.getStringRes(R.string.google_sub_info_link);
        WebView notesWebView = createWebView(context, appendLanguage(url));

        AlertDialogBuilder builder = DialogFactory.create(context);
        builder.setTitle(R.string.restore_purchase);

        builder.setCustomView(notesWebView, 0);
        builder.showIn(context);
    }
}
