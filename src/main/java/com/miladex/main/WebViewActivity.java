/*
 * Loads one web page, given by an intent extra, into a progress web view with JavaScript enabled
 * and UTF-8 as the default text encoding.
 */
package com.miladex.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.VFragmentActivity;
import com.miladex.ui.ProgressWebView;

/**
 * Shows the page named by the "com.miladex.EXTRA_URL" intent extra.
 */
public class WebViewActivity extends VFragmentActivity {

    @BindView(R.id.tips_webview) ProgressWebView _webview;

    String url;

    private void initWebView() {
        final WebSettings webSettings = _webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        _webview.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The URL has to be stored before initWebView runs, because loadUrl reads this field. A
        // missing extra leaves it null.
        url = intent.getStringExtra("com.miladex.EXTRA_URL");

        initWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_tips;
    }
}
