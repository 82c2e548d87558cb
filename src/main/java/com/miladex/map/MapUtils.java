package com.miladex.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miladex.permission.PermissionManager;

import java.util.List;
import java.util.Locale;

/**
 * Location and map-marker helpers shared by the map screens, the settings screen and the device
 * status.
 */
public class MapUtils {

    /** Where the camera starts before any location is known. */
    public static LatLng defaultLatLng = new LatLng(0, 0);

    /** Null for a null location. */
    public static LatLng toLatLng(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /** A location from the given provider at the given point, stamped now. */
    public static Location createLocation(String provider, LatLng latLng) {
        Location location = new Location(provider);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A marker at the location, or null when there is no location or no map. */
    public static Marker addMarker(GoogleMap map, Location location, String title) {
        LatLng latLng = toLatLng(location);
        if (map == null || latLng == null) {
            return null;
        }
        return map.addMarker(new MarkerOptions().position(latLng).title(title));
    }

    public static Marker addLocationMarker(GoogleMap map, LatLng latLng, String title) {
        return map.addMarker(new MarkerOptions().position(latLng).title(title));
    }

    /** For logs: "provider lat,lng acc=a time=t". */
    public static String describeLocation(Location location) {
        if (location == null) {
            return "null";
        }
        return String.format(Locale.US, "%s %.6f,%.6f acc=%.0f time=%d", location.getProvider(),
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
    }

    /**
     * The system location mode: 0 when location is off, otherwise the Settings.Secure mode
     * (1 sensors only, 2 battery saving, 3 high accuracy).
     */
    public static int getLocationMode(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null && !lm.isLocationEnabled()) {
                return Settings.Secure.LOCATION_MODE_OFF;
            }
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * The location state this device reports in its status: 0 when its location cannot be read
     * (location off or no location permission), 1 otherwise.
     */
    public static int getLocationState(Context context) {
        if (getLocationMode(context) == Settings.Secure.LOCATION_MODE_OFF) {
            return 0;
        }
        return PermissionManager.hasFineLocation() ? 1 : 0;
    }

    /**
     * Looks up the address of a location off the main thread and shows it as the marker's
     * snippet, unless the screen has gone meanwhile.
     */
    public static class LocationMarkerTask extends AsyncTask<Location, Void, String> {
        private final MapActivity activity;
        private final Geocoder geocoder;
        private final Marker marker;

        public LocationMarkerTask(MapActivity activity, Geocoder geocoder, Marker marker) {
            this.activity = activity;
            this.geocoder = geocoder != null ? geocoder : new Geocoder(activity, Locale.getDefault());
            this.marker = marker;
        }

        @Override
        protected String doInBackground(Location... locations) {
            Location location = locations.length > 0 ? locations[0] : null;
            if (location == null || marker == null) {
                return null;
            }
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.isEmpty()) {
                    return null;
                }
                return addresses.get(0).getAddressLine(0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            if (address == null || marker == null || activity.isFinishing()) {
                return;
            }
            marker.setSnippet(address);
        }
    }
}
