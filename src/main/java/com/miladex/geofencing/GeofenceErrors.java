/*
 * Turns a geofencing failure into a user-facing message and logs it to Analytics under
 * GEOFENCE_EXCEPTION, tagged with the caller's source. messageForException unwraps an
 * ApiException's status code and passes it to messageForCode. Only code 1000, logged as
 * GEOFENCE_NOT_AVAILABLE, changes state: it pauses the GeofenceManager singleton and returns the
 * location-service-off text.
 */
package com.miladex.geofencing;

import app.cybrook.trackview.R;

import com.google.android.gms.common.api.ApiException;
import com.miladex.base.TrackViewApp;

import analytics.Analytics;

class GeofenceErrors {

    /**
     * Every code except 1000 returns the same geo_fence_failed_tip text, so the cases differ only
     * in the analytics label. An unrecognised code is logged with its number appended to the
     * label.
     */
    public static String messageForCode(int errorCode, String source) {
        switch (errorCode) {
            case 1000:
                Analytics.logError("GEOFENCE_EXCEPTION", "GEOFENCE_NOT_AVAILABLE", source);
                GeofenceManager.getInstance().pause();
                return TrackViewApp.getStringRes(R.string.location_service_off_content);
            case 1001:
                Analytics.logError("GEOFENCE_EXCEPTION", "GEOFENCE_TOO_MANY_GEOFENCES", source);
                return TrackViewApp.getStringRes(R.string.geo_fence_failed_tip);
            case 1002:
                Analytics.logError("GEOFENCE_EXCEPTION", "GEOFENCE_TOO_MANY_PENDING_INTENTS", source);
                return TrackViewApp.getStringRes(R.string.geo_fence_failed_tip);
            default:
                Analytics.logError("GEOFENCE_EXCEPTION", "GEOFENCE_UNKNOWN_ERROR code:" + errorCode, source);
                return TrackViewApp.getStringRes(R.string.geo_fence_failed_tip);
        }
    }

    /**
     * A null exception fails the instanceof test, as does any non-API exception, so both get the
     * generic tip without a status code.
     */
    public static String messageForException(Exception e, String source) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            return messageForCode(apiException.getStatusCode(), source);
        } else {
            Analytics.logError("GEOFENCE_EXCEPTION", "GEOFENCE_UNKNOWN_ERROR", source);
            return TrackViewApp.getStringRes(R.string.geo_fence_failed_tip);
        }
    }
}
