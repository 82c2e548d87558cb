package com.miladex.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.LruCache;
import android.widget.ImageView;

import com.miladex.base.RecordingStore;
import com.miladex.model.Recording;
import com.miladex.storage.CloudSync;
import com.miladex.storage.PrefUsageCounter;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import playback.PlaybackHelper;

/**
 * The location recordings (routes) of the devices of the account: the files of the location
 * history directory, one folder per device, plus those only in the cloud. Storage type 1.
 *
 * A route file is named "&lt;device&gt;_&lt;yyyyMMdd_HHmmss&gt;.&lt;ext&gt;"; its device names its
 * folder. Its length comes from the first and last point of the file.
 */
public class RecordingManager extends RecordingStore {
    private static final Pattern NAME_PATTERN = Pattern.compile("^(.*)_(\\d{8}_\\d{6})(\\.[^.]*)?$");

    private static RecordingManager instance;

    /** Route previews by file name and size. */
    private final LruCache<String, Bitmap> previews = new LruCache<>(32);

    private RecordingManager() {
        cloudSync = CloudSync.getInstance();
        usageCounter = PrefUsageCounter.getInstance();
    }

    public static synchronized RecordingManager getInstance() {
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    @Override
    public int getStorageType() {
        return 1;
    }

    @Override
    public String getRootPath() {
        return String.valueOf(LocationHistoryFiles.getInstance().getDirectory());
    }

    @Override
    public String getDisplayName(Recording recording) {
        return recording.getNickname();
    }

    /** The devices that have location recordings. */
    public List<String> getRecordedDevices() {
        return listFolders();
    }

    @Override
    public Recording toRecording(File file) {
        String name = file.getName();
        String nickname;
        Date date = null;
        Matcher m = NAME_PATTERN.matcher(name);
        if (m.matches()) {
            nickname = m.group(1);
            date = PlaybackHelper.parseNameDate(m.group(2));
        } else {
            int dot = name.lastIndexOf('.');
            nickname = dot > 0 ? name.substring(0, dot) : name;
        }
        long duration = 0;
        if (file.isFile()) {
            List<LocationRecordData> points = readPoints(file);
            if (points != null && !points.isEmpty()) {
                Date first = points.get(0).getTimestamp();
                Date last = points.get(points.size() - 1).getTimestamp();
                if (first != null && last != null) {
                    duration = Math.max(0, (last.getTime() - first.getTime()) / 1000);
                }
                if (date == null) {
                    date = first;
                }
            }
        }
        if (date == null) {
            date = new Date(file.lastModified());
        }
        return new Recording(null, file.getAbsolutePath(), nickname, date, duration);
    }

    private static List<LocationRecordData> readPoints(File file) {
        try {
            LocationRecording recording = LocationHistoryFileUtils.parseFile(file);
            return recording == null ? null : recording.getPoints();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Draws the route of a file on the device into the view, at width x height. A file that is
     * not on the device (or has no points) leaves the view as it is.
     */
    public void loadMapInto(String filename, ImageView view, int width, int height) {
        if (filename == null || width <= 0 || height <= 0) {
            return;
        }
        String key = filename + "@" + width + "x" + height;
        Bitmap bitmap = previews.get(key);
        if (bitmap == null) {
            File file = getFile(filename);
            if (!file.isFile()) {
                return;
            }
            bitmap = drawRoute(readPoints(file), width, height);
            if (bitmap == null) {
                return;
            }
            previews.put(key, bitmap);
        }
        view.setImageBitmap(bitmap);
    }

    static Bitmap drawRoute(List<LocationRecordData> points, int width, int height) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LocationRecordData point : points) {
            minLat = Math.min(minLat, point.getLatitude());
            maxLat = Math.max(maxLat, point.getLatitude());
            minLng = Math.min(minLng, point.getLongitude());
            maxLng = Math.max(maxLng, point.getLongitude());
        }
        float margin = Math.min(width, height) * 0.1f;
        double spanLat = Math.max(maxLat - minLat, 1e-6);
        double spanLng = Math.max(maxLng - minLng, 1e-6);
        double scale = Math.min((width - 2 * margin) / spanLng, (height - 2 * margin) / spanLat);
        float offsetX = (float) ((width - spanLng * scale) / 2);
        float offsetY = (float) ((height - spanLat * scale) / 2);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE8));
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.rgb(0x21, 0x96, 0xF3));
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(2f, Math.min(width, height) / 40f));
        Path path = new Path();
        float firstX = 0, firstY = 0, x = 0, y = 0;
        for (int i = 0; i < points.size(); i++) {
            LocationRecordData point = points.get(i);
            x = offsetX + (float) ((point.getLongitude() - minLng) * scale);
            y = height - (offsetY + (float) ((point.getLatitude() - minLat) * scale));
            if (i == 0) {
                path.moveTo(x, y);
                firstX = x;
                firstY = y;
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, line);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = line.getStrokeWidth() * 1.5f;
        dot.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawCircle(firstX, firstY, radius, dot);
        dot.setColor(Color.rgb(0xF4, 0x43, 0x36));
        canvas.drawCircle(x, y, radius, dot);
        return bitmap;
    }

    /** A route that is only in the cloud is fetched; the list opens it once it is here. */
    public void openPreview(String filename) {
        download(filename);
    }

    @Override
    protected void deleteExtras(String filename) {
        previews.evictAll();
    }
}
