/*
 * Connects MapActivity's three bound view fields to views in the inflated layout, and clears them
 * again in unbind, in addition to the base class binding.
 */
package com.miladex.map;

import android.view.View;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.ads.ComboBannerView;
import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.view.MapBottomBar;

public class MapActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private MapActivity activity;

    /**
     * findRequiredViewAsType throws if a view is missing or of another type, naming the field in
     * the message.
     */
    public MapActivity_ViewBinding(MapActivity activity, View source) {
        super(activity, source);
        this.activity = activity;
        activity._bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field '_bottomBar'", MapBottomBar.class);
        activity._satelliteIv = Utils.findRequiredViewAsType(source, R.id.satellite_iv, "field '_satelliteIv'", ImageView.class);
        activity._comboBanner = Utils.findRequiredViewAsType(source, R.id.comboBanner, "field '_comboBanner'", ComboBannerView.class);
    }

    /**
     * A second unbind throws because activity is nulled by the first; the fields are cleared
     * before the base unbind runs.
     */
    @Override
    public void unbind() {
        MapActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity._bottomBar = null;
        activity._satelliteIv = null;
        activity._comboBanner = null;
        super.unbind();
    }
}
