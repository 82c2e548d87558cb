/*
 * Turns geofence enter and exit broadcasts from Google Play services into place alerts. onReceive
 * parses the GeofencingEvent and drops events that carry an error or any transition other than
 * enter or exit. handleTransitions then looks up each triggering geofence's place name by its
 * request id and calls sendAlert with type 19 for enter or 20 for exit. sendAlert hashes the name
 * and sends it at once when the device is online with stored credentials; otherwise it stores a
 * MessageDelay row in the database.
 */
package com.miladex.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import analytics.Analytics;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;
import com.miladex.model.MessageDelay;

import java.util.List;

import messaging.AlertFormatter;

import app.network.NetworkMonitor;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.StringHasher;

/**
 * Broadcast Receiver for geofence transitions.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * All geofences in one event share the same transition type and the single timestamp taken in
     * onReceive.
     */
    private void handleTransitions(int transitionType, List<Geofence> triggeringGeofences, long timestamp) {
        for (Geofence geofence : triggeringGeofences) {
            String placeId = geofence.getRequestId();
            // A null or empty name is not filtered here; sendAlert logs an analytics error for it
            // and sends nothing.
            String placeName = GeofenceManager.getInstance().getPlaceName(placeId);

            // 1: entered the place, 2: left the place
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                sendAlert(19, placeName, timestamp);

                Logger.debug("GeoFence Alert Arrive --->" + geofence.getRequestId() + "/" + placeName);

            } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                sendAlert(20, placeName, timestamp);
                Logger.debug("GeoFence Alert Leave --->" + geofence.getRequestId() + "/" + placeName);
            }
        }
    }

    private void sendAlert(int type, String placeName, long timestamp) {
        if (TextUtils.isEmpty(placeName)) {
            Analytics.logErrorEvent("GEOFENCE_EXCEPTION", "GEOFENCE_NOT_VALID_PLACE", "GEOFENCE_TRANSITION");
            return;
        }

        // Only this keyed hash of the name goes into the sent alert or the queued row; the plain
        // name appears only in debug logs.
        String placeHashed = StringHasher.hashWithKey(placeName, Analytics.hashKey);

        // Sending now needs both a connection and stored credentials. If either is missing, the
        // alert is queued under the last username with a null id; a database failure is logged,
        // and that alert is then lost.
        if (NetworkMonitor.isConnected() && AppPrefs.hasStoredCredentials()) {
            Logger.debug("send Place Alert message %s:%d", placeName, type);
            AlertFormatter.getInstance().sendPlaceAlert(type, placeHashed, timestamp, "geo");

        } else {

            Logger.debug("save Place Alert message to DB %s:%d:%s",
                    placeName, type, AppPrefs.getLastUsername());

            MessageDelay messageDelay = new MessageDelay(null,
                    AppPrefs.getLastUsername(), type, placeHashed, timestamp);

            try {
                VieApplication.daoHelper.insertMessageDelay(messageDelay);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("GeoFence BroadcastReceiver !!!");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Taken once per broadcast, so every alert from this event carries the same receive time.
        long timestamp = System.currentTimeMillis();
        // An errored event is only logged, with its text from GeofenceErrors, and produces no
        // alert.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrors.messageForCode(geofencingEvent.getErrorCode(), "GEOFENCE_TRANSITION");
            Logger.debug(errorMessage);
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();
        // Dwell and any other transition types are ignored and are not counted in analytics.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Analytics.logEvent("GEOFENCE_TRANSITION");
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            handleTransitions(transition, triggeringGeofences, timestamp);
        }
    }
}
