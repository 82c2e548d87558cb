/*
 * Unbinder paired with SelectPaymentFragment. Its constructor looks up plan_icon through
 * findRequiredViewAsType, which fails when the id is missing or is not an ImageView, and its
 * unbind throws IllegalStateException.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectPaymentFragment_ViewBinding implements Unbinder {
    public SelectPaymentFragment_ViewBinding(SelectPaymentFragment target, View source) {
        ImageView view;
        view = Utils.findRequiredViewAsType(source, R.id.plan_icon, "field '_planIcon'", ImageView.class);
        throw new NullPointerException();
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
