/*
 * Binds WebViewActivity's required web view from the inflated layout, and nulls it on unbind. A
 * second unbind call throws because target has already been cleared.
 */
package com.miladex.main;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.ui.ProgressWebView;

public class WebViewActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        super(target, source);

        this.target = target;

        target._webview = Utils.findRequiredViewAsType(source, R.id.tips_webview, "field '_webview'", ProgressWebView.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target._webview = null;

        super.unbind();
    }
}
