// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK, not served): a line on the map stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private List<LatLng> points;
    private final float width;
    private final int color;
    private boolean removed;
    private final Runnable onRemove;

    /**
     * The start and end caps set in the options are dropped here; the real polyline keeps them.
     */
    public Polyline(PolylineOptions o, Runnable onRemove) {
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }
}
