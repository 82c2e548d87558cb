/*
 * Fills ten of the row's view fields from the source view by id. All lookups except badge, divider
 * and root are type-checked, and any missing id throws. unbind nulls the same ten fields and
 * throws if called again. This binding must run before any MeListItem method touches those fields.
 */
package com.miladex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * Binds MeListItem's views to its fields.
 */
public class MeListItem_ViewBinding implements Unbinder {
    /**
     * Held only between binding and unbind; null means the bindings are already cleared.
     */
    private MeListItem target;

    public MeListItem_ViewBinding(MeListItem target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the field if the view is
        // absent.
        target._iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field '_iconIv'", ImageView.class);
        target._descTv = Utils.findRequiredViewAsType(source, R.id.desc, "field '_descTv'", TextView.class);
        target._subDescView = Utils.findRequiredViewAsType(source, R.id.sub_desc, "field '_subDescView'", TextView.class);
        target._subIconView = Utils.findRequiredViewAsType(source, R.id.sub_icon, "field '_subIconView'", ImageView.class);
        target._arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field '_arrow'", ImageView.class);
        target._badge = Utils.findRequiredView(source, R.id.badge, "field '_badge'");
        target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
        target._rootView = Utils.findRequiredView(source, R.id.root, "field '_rootView'");
        target._switch = Utils.findRequiredViewAsType(source, R.id.toggle, "field '_switch'", SwitchButton.class);
        target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        MeListItem target = this.target;
        // The first unbind nulled target, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._iconIv = null;
        target._descTv = null;
        target._subDescView = null;
        target._subIconView = null;
        target._arrow = null;
        target._badge = null;
        target._divider = null;
        target._rootView = null;
        target._switch = null;
        target._loading = null;
    }
}
