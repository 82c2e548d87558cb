/*
 * Wires ShowQRCodeActivity's views and close button to the inflated layout, and undoes that wiring
 * on unbind. The constructor fills the activity's two view fields and attaches a debouncing click
 * listener that calls close.
 */
package com.miladex.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;

public class ShowQRCodeActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private ShowQRCodeActivity target;

    private View closeView;

    public ShowQRCodeActivity_ViewBinding(final ShowQRCodeActivity target, View source) {
        super(target, source);

        this.target = target;

        target._qrcodeIv = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field '_qrcodeIv'", ImageView.class);
        target._qrcodeSubTitle = Utils.findRequiredViewAsType(source, R.id.qrcode_sub_title, "field '_qrcodeSubTitle'", TextView.class);
        // findRequiredView fails if the close button is absent. The listener is debounced, so
        // rapid repeated taps do not each call close.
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
        ShowQRCodeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest of the teardown makes a second unbind call throw
        // IllegalStateException instead of running twice.
        this.target = null;

        target._qrcodeIv = null;
        target._qrcodeSubTitle = null;

        // Removing the listener drops its reference to the activity before the view reference is
        // released.
        closeView.setOnClickListener(null);
        closeView = null;

        super.unbind();
    }
}
