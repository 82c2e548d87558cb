/*
 * Fills CellContainer's three view fields from the inflated layout and sets them back to null on
 * unbind. findRequiredView fails if an id is missing or has the wrong type. No listeners are
 * attached, so unbind only clears fields.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CellContainer_ViewBinding implements Unbinder {
    private CellContainer target;

    public CellContainer_ViewBinding(CellContainer target, View source) {
        this.target = target;

        target._checkIv = Utils.findRequiredViewAsType(source, R.id.check_iv, "field '_checkIv'", ImageView.class);
        target._text = Utils.findRequiredViewAsType(source, R.id.text, "field '_text'", TextView.class);
        target._overlay = Utils.findRequiredView(source, R.id.overlay_selected, "field '_overlay'");
    }

    @Override
    public void unbind() {
        CellContainer target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._checkIv = null;
        target._text = null;
        target._overlay = null;
    }
}
