// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location, not served):
// hands out the geofencing and fused-location stand-ins.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static GeofencingClient getGeofencingClient(Activity activity) {
        return new GeofencingClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        // The context is ignored here, unlike the real LocationServices, which binds the client to
        // it.
        return new FusedLocationProviderClient();
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
