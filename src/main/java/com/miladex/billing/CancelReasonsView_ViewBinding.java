/*
 * Wires CancelReasonsView to its layout. The constructor assigns res_group to _group and puts a
 * debouncing click listener on payment_tv that calls onPaymentLinkClicked. unbind undoes both, and
 * it works only once because target is null afterwards.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.RadioGroup;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CancelReasonsView_ViewBinding implements Unbinder {
    private CancelReasonsView target;

    /**
     * Kept so that unbind can detach the listener attached here.
     */
    private View viewPaymentTv;

    public CancelReasonsView_ViewBinding(final CancelReasonsView target, View source) {
        this.target = target;

        View view;
        target._group = Utils.findRequiredViewAsType(source, R.id.res_group, "field '_group'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.payment_tv, "method 'onPaymentLinkClicked'");
        viewPaymentTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPaymentLinkClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CancelReasonsView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._group = null;

        // Removing the listener stops the view from calling back into a view whose _group is now
        // null.
        this.viewPaymentTv.setOnClickListener(null);
        this.viewPaymentTv = null;
    }
}
