// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, not served): names the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in accessor: the drawable resource it was made from (0 for the default marker). */
    public int getResourceId() {
        return resourceId;
    }
}
