package app.route;

import android.location.Location;

import com.miladex.map.LocationHistoryFiles;
import com.miladex.storage.event.LocationHistoryNextFileEvent;

import java.io.File;
import java.io.IOException;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import events.EventBus;

/**
 * Records the route the live map shows (the map's record button): every location the map
 * receives while recording goes into one location-history file under the name "routes", which the
 * location-history list and playback then show.
 */
public class RouteRecorder {
    public static final String DEVICE_NAME = "routes";

    private static RouteRecorder instance;

    private File file;

    public static synchronized RouteRecorder getInstance() {
        if (instance == null) {
            instance = new RouteRecorder();
        }
        return instance;
    }

    public synchronized boolean isRecording() {
        return file != null;
    }

    /** Starts a new route file; a known start location becomes its first point. */
    public synchronized void startRecording(Location start) {
        if (file != null) {
            return;
        }
        try {
            file = LocationHistoryFiles.getInstance().createFile(DEVICE_NAME, System.currentTimeMillis());
        } catch (IOException e) {
            ErrorLogger.log(e);
            file = null;
            return;
        }
        Logger.info("RouteRecorder start %s", file.getName());
        if (start != null) {
            recordLocation(start);
        }
    }

    public synchronized void recordLocation(Location location) {
        if (file == null || location == null) {
            return;
        }
        try {
            LocationHistoryFiles.getInstance().appendPoint(file, location);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /** Closes the route; the list shows the finished file. */
    public void stopRecording() {
        File done;
        synchronized (this) {
            done = file;
            file = null;
        }
        if (done == null) {
            return;
        }
        Logger.info("RouteRecorder stop %s", done.getName());
        EventBus.post(new LocationHistoryNextFileEvent(LocationHistoryFiles.getInstance().relativePath(done)));
    }
}
