package com.miladex.view;

import android.view.View;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the five bar views. findRequiredView throws if an id is missing from the inflated layout.
 */
public class MapBottomBar_ViewBinding implements Unbinder {
    private MapBottomBar target;

    public MapBottomBar_ViewBinding(MapBottomBar target, View source) {
        this.target = target;

        target._geofenceIv = Utils.findRequiredView(source, R.id.geofencing, "field '_geofenceIv'");
        target._historyIv = Utils.findRequiredView(source, R.id.location_history, "field '_historyIv'");
        target._directionIv = Utils.findRequiredView(source, R.id.direction, "field '_directionIv'");
        target._recordingBt = Utils.findRequiredView(source, R.id.recording, "field '_recordingBt'");
        // Also checks the type, so the view with this id must be an ImageView.
        target._recordingIv = Utils.findRequiredViewAsType(source, R.id.recording_iv, "field '_recordingIv'", ImageView.class);
    }

    /**
     * Works only once; a second call throws IllegalStateException. It nulls every bound field.
     */
    @Override
    public void unbind() {
        MapBottomBar target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._geofenceIv = null;
        target._historyIv = null;
        target._directionIv = null;
        target._recordingBt = null;
        target._recordingIv = null;
    }
}
