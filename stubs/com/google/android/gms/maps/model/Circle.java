// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK, not served): a circle on the map stand-in.
package com.google.android.gms.maps.model;

public class Circle {
    private LatLng center;
    private double radius;
    private int fillColor, strokeColor;
    private float strokeWidth;
    private boolean removed;
    private final Runnable onRemove;

    public Circle(CircleOptions o, Runnable onRemove) {
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        this.onRemove = onRemove;
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) {
        if (radius < 0) throw new IllegalArgumentException("radius is negative");
        this.radius = radius;
    }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }
}
