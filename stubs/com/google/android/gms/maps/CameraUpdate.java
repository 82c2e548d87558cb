// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not served): a camera move, applied by the map stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** Gives the camera after this update on a map of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx);
}
