// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services location,
// not served): answers the last location a test set (null until then).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private static Location lastLocation;

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastLocation == null ? null : new Location(lastLocation));
    }

    /** Test hook of the stand-in: the location getLastLocation answers. */
    public static void setLastLocation(Location location) {
        lastLocation = location;
    }
}
