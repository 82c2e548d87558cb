/*
 * Attaches TVCaptureActivity's scanner view and close button from the inflated layout, and clears
 * both on unbind. Clicks on the close button go through a debouncing listener into close. Both
 * lookups are required, so a layout missing either id fails when the binding is constructed.
 */
package com.miladex.main;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mylhyl.zxing.scanner.ScannerView;
import com.miladex.base.VFragmentActivity_ViewBinding;

public class TVCaptureActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private TVCaptureActivity target;

    private View closeView;

    public TVCaptureActivity_ViewBinding(final TVCaptureActivity target, View source) {
        super(target, source);

        this.target = target;

        target._scannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field '_scannerView'", ScannerView.class);
        View view = Utils.findRequiredView(source, R.id.bt_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        TVCaptureActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Once target is nulled, any later unbind call throws instead of touching fields that have
        // already been cleared.
        this.target = null;

        target._scannerView = null;

        // Detaching the listener releases its captured reference to the activity.
        closeView.setOnClickListener(null);
        closeView = null;

        super.unbind();
    }
}
