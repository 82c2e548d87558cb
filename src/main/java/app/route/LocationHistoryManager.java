package app.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.miladex.base.TrackViewApp;
import com.miladex.base.DeviceNames;
import com.miladex.map.LocationHistoryFiles;
import com.miladex.storage.event.LocationHistoryNextFileEvent;
import com.miladex.storage.event.LocationHistoryUpdateDurationEvent;

import java.io.File;
import java.io.IOException;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import events.EventBus;

/**
 * This device's location history: while switched on (from the Me screen or by a remote setting,
 * c_loc) it records this device's locations into location-history files under this device's name,
 * one file per hour. The switch is kept across restarts.
 */
public class LocationHistoryManager implements LocationListener {
    static final String PREFS = "location_history";
    static final String KEY_ENABLED = "enabled";
    /** How often and after how much movement the location providers report. */
    static final long MIN_TIME_MS = 60 * 1000;
    static final float MIN_DISTANCE_METERS = 20f;
    /** A file covers at most this long; the next location starts a new one. */
    static final long FILE_DURATION_MS = 60 * 60 * 1000;
    static final String TASK_NEXT_FILE = "next_file";

    private static LocationHistoryManager instance;

    private boolean running;
    private File currentFile;

    public static synchronized LocationHistoryManager getInstance() {
        if (instance == null) {
            instance = new LocationHistoryManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return TrackViewApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public boolean isRunning() {
        return running;
    }

    /** Switches location history on and starts recording. */
    public void startLocationHistory() {
        prefs().edit().putBoolean(KEY_ENABLED, true).apply();
        start();
    }

    /** Switches location history off; the current file is closed. */
    public void stopLocationHistory() {
        prefs().edit().putBoolean(KEY_ENABLED, false).apply();
        stop();
    }

    /** After a restart: records again if the switch was left on. */
    public void resumeIfEnabled() {
        if (isEnabled()) {
            start();
        }
    }

    /** Logout: stops and forgets the switch. */
    public void reset() {
        stop();
        prefs().edit().clear().apply();
    }

    private void start() {
        if (running) {
            return;
        }
        LocationManager lm = (LocationManager) TrackViewApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException e) {
                Logger.error("LocationHistory: no location permission for %s", provider);
            }
        }
        running = requested;
        Logger.info("LocationHistory started: %b", running);
    }

    private void stop() {
        LocationHistoryTaskManager.getInstance().cancel(TASK_NEXT_FILE);
        if (running) {
            LocationManager lm = (LocationManager) TrackViewApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(this);
            }
            running = false;
        }
        closeFile();
    }

    private void closeFile() {
        if (currentFile != null) {
            Logger.info("LocationHistory file closed: %s", currentFile.getName());
            currentFile = null;
        }
    }

    /** The name of this device in file names: its name without the last (system) character. */
    static String deviceFolder() {
        String name = DeviceNames.getDeviceName();
        return name == null || name.isEmpty() ? "me" : name;
    }

    /** Adds a location to the current file, starting a new file when none is open. */
    public synchronized void recordLocation(Location location) {
        if (location == null) {
            return;
        }
        try {
            boolean newFile = currentFile == null;
            if (newFile) {
                currentFile = LocationHistoryFiles.getInstance().createFile(deviceFolder(), System.currentTimeMillis());
                LocationHistoryTaskManager.getInstance().schedule(TASK_NEXT_FILE, new Runnable() {
                    @Override
                    public void run() {
                        closeFile();
                    }
                }, FILE_DURATION_MS);
            }
            LocationHistoryFiles.getInstance().appendPoint(currentFile, location);
            if (newFile) {
                EventBus.post(new LocationHistoryNextFileEvent(LocationHistoryFiles.getInstance().relativePath(currentFile)));
            } else {
                EventBus.post(new LocationHistoryUpdateDurationEvent());
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        recordLocation(location);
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
