// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not served): a marker on the map stand-in; keeps what it is given.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU, anchorV;
    private boolean infoWindowShown;
    private boolean removed;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
    }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }

    /** Stand-in accessors. */
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isRemoved() { return removed; }
}
