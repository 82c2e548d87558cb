package app.navigation;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Distances on the earth (spherical, mean radius) for fitting the map around a place.
 */
public final class GeoUtils {
    private static final double EARTH_RADIUS = 6371008.8;

    private GeoUtils() {
    }

    /**
     * The corners of the square reaching the given distance north, south, east and west of the
     * point: {south, west, north, east} in degrees.
     */
    public static double[] boundingCorners(double lat, double lng, double meters) {
        double dLat = Math.toDegrees(meters / EARTH_RADIUS);
        double dLng = Math.toDegrees(meters / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
        return new double[]{lat - dLat, lng - dLng, lat + dLat, lng + dLng};
    }

    /** The shorter side of the bounds (north-south or east-west through its centre), in meters. */
    public static double boundsSpan(LatLngBounds bounds) {
        double south = bounds.southwest.latitude, north = bounds.northeast.latitude;
        double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
        if (east < west)
            east += 360;
        double midLat = Math.toRadians((south + north) / 2);
        double height = Math.toRadians(north - south) * EARTH_RADIUS;
        double width = Math.toRadians(east - west) * EARTH_RADIUS * Math.cos(midLat);
        return Math.min(height, width);
    }
}
