/*
 * Butter Knife binding for PlaceAdapter.PlaceViewHolder. The constructor fills the holder's two
 * status icons and its name text from the item view by id. unbind nulls those fields and clears
 * its own target, so a second unbind throws IllegalStateException.
 */
package com.miladex.geofencing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlaceAdapter$PlaceViewHolder_ViewBinding implements Unbinder {
    private PlaceAdapter.PlaceViewHolder target;

    public PlaceAdapter$PlaceViewHolder_ViewBinding(PlaceAdapter.PlaceViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: a row layout missing any of these ids makes the binding throw.
        target.imgOut = Utils.findRequiredViewAsType(source, R.id.status_out, "field 'imgOut'", ImageView.class);
        target.imgIn = Utils.findRequiredViewAsType(source, R.id.status_in, "field 'imgIn'", ImageView.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.name, "field 'txtName'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaceAdapter.PlaceViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgOut = null;
        target.imgIn = null;
        target.txtName = null;
    }
}
