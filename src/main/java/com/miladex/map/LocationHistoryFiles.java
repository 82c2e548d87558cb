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
 * Where location-history files live and how they are written: one folder per device under
 * {@link #getDirectory()}, one ".loc" file per recording. A file is text: header lines
 * "#name=", "#device=", "#start=" and then one point a line, "time,latitude,longitude,accuracy,provider"
 * (LocationHistoryFileUtils reads it back). Paths handed to other screens are relative to the
 * directory ("folder/file.loc").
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

    /** The root of all location-history folders (created if missing). */
    public File getDirectory() {
        File dir = new File(TrackViewApp.getInstance().getFilesDir(), DIRECTORY_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getFolder(String folderName) {
        File dir = new File(getDirectory(), folderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The path of a file relative to the directory, as the playback screen expects it. */
    public String relativePath(File file) {
        String root = getDirectory().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(root) ? path.substring(root.length()) : file.getName();
    }

    /**
     * Starts a recording file in the device's folder, named after its start time; the recording's
     * name is its start date and time.
     */
    public File createFile(String folderName, long startTime) throws IOException {
        Date start = new Date(startTime);
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(start);
        File file = new File(getFolder(folderName), base + EXTENSION);
        for (int i = 1; file.exists(); i++) {
            file = new File(getFolder(folderName), base + "_" + i + EXTENSION);
        }
        String name = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(start);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write("#name=" + name + "\n");
            w.write("#device=" + folderName + "\n");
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
