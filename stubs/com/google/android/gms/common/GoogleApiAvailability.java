// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services, not served):
// reports Play services as available; a test may set another answer.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static int availability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Test hook of the stand-in: the code isGooglePlayServicesAvailable answers. */
    public static void setAvailability(int code) {
        availability = code;
    }
}
