package com.miladex.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.miladex.base.TrackViewApp;

import app.navigation.Logger;
import app.route.LocationHistoryManager;

/**
 * This device's location updates in the background (the debug "mock location" switch of the
 * settings screen): while on, every location the system reports, from any app, is passed to the
 * location history.
 */
public class LocationTracker implements LocationListener {
    private static LocationTracker instance;
    private boolean backgroundUpdates;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public void setBackgroundUpdates(boolean on) {
        LocationManager lm = (LocationManager) TrackViewApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || on == backgroundUpdates) {
            return;
        }
        try {
            if (on) {
                lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
            } else {
                lm.removeUpdates(this);
            }
            backgroundUpdates = on;
        } catch (SecurityException e) {
            Logger.error("LocationTracker: no location permission");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationHistoryManager.getInstance().recordLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
