// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, not served). Zoom is the web-mercator level: at zoom z the
// map shows 360 * widthPx / (256 * 2^z) degrees of longitude across.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(latLng, clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clampZoom(c.zoom + amount), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return fit(bounds, w, h, padding);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int w, int h) {
                return fit(bounds, width, height, padding);
            }
        };
    }

    static CameraPosition fit(LatLngBounds b, int w, int h, int padding) {
        int usableW = Math.max(1, w - 2 * padding);
        int usableH = Math.max(1, h - 2 * padding);
        double lngSpan = b.northeast.longitude - b.southwest.longitude;
        double latSpan = b.northeast.latitude - b.southwest.latitude;
        float zoom = MAX_ZOOM;
        if (lngSpan > 0) zoom = Math.min(zoom, (float) (Math.log(360.0 * usableW / (256.0 * lngSpan)) / Math.log(2)));
        // Latitude is fitted as if its degrees were as tall as longitude degrees; the real SDK
        // fits in mercator, where a degree of latitude grows taller away from the equator.
        if (latSpan > 0) zoom = Math.min(zoom, (float) (Math.log(360.0 * usableH / (256.0 * latSpan)) / Math.log(2)));
        return new CameraPosition(b.getCenter(), clampZoom(zoom), 0, 0);
    }
}
