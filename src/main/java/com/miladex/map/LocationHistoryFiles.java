package com.miladex.map;

import android.location.Location;

import com.miladex.base.TrackViewApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where location-history files live and how they are written: all in one directory
 * ({@link #getDirectory()}), one file per recording named "&lt;device&gt;_&lt;yyyyMMdd_HHmmss&gt;.loc" after
 * the device and the start time (RecordingManager groups the files per device by that name).
 * A file is text: header lines "#name=", "#device=", "#start=" and then one point a line,
 * "time,latitude,longitude,accuracy,provider" (LocationHistoryFileUtils reads it back). Other
 * screens get the file name, relative to the directory.
 */
public class LocationHistoryFiles {
    public static final String EXTENSION = ".loc";
    static final String DIRECTORY_NAME = "location_history";

    private static LocationHistoryFiles instance;

    public static synchronized LocationHistoryFiles getInstance() {
        if (instance == null) {
            instance = new LocationHistoryFiles();
        }
        return instance;
    }

    /** The directory of all location-history files (created if missing). */
    public File getDirectory() {
        File dir = new File(TrackViewApp.getInstance().getFilesDir(), DIRECTORY_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The name other screens use for a file: its path relative to the directory. */
    public String relativePath(File file) {
        String root = getDirectory().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(root) ? path.substring(root.length()) : file.getName();
    }

    /**
     * Starts a recording file of the device, named after its start time (a second later when that
     * name is taken); the recording's name is its start date and time.
     */
    public File createFile(String device, long startTime) throws IOException {
        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        File file = new File(getDirectory(), device + "_" + fileFormat.format(new Date(startTime)) + EXTENSION);
        while (file.exists()) {
            startTime += 1000;
            file = new File(getDirectory(), device + "_" + fileFormat.format(new Date(startTime)) + EXTENSION);
        }
        String name = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(startTime));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write("#name=" + name + "\n");
            w.write("#device=" + device + "\n");
            w.write("#start=" + startTime + "\n");
        }
        return file;
    }

    /** Adds one point at the end of a recording file. */
    public void appendPoint(File file, Location location) throws IOException {
        String line = String.format(Locale.US, "%d,%.7f,%.7f,%.1f,%s\n", location.getTime(),
                location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getProvider() != null ? location.getProvider() : "");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line);
        }
    }
}
