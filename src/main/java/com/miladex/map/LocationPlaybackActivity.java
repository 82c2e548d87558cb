/*
 * Replays a saved location recording instead of following a live device. When the map is ready,
 * refresh calls loadRecording, which parses the file named in the intent extra and keeps its
 * accurate points. It then sorts the points by time, drops those implying an impossible speed, and
 * thins them for markers. Both lists go to the map controller, followed by start and end markers
 * and a camera framing the whole track. Once a recording is held, later refreshes draw nothing
 * again.
 */
package com.miladex.map;

import android.location.Location;
import android.view.Menu;

import analytics.Analytics;

import app.navigation.ErrorLogger;
import app.navigation.TimeFormatter;
import app.navigation.ViewUtils;
import app.route.LocationHistoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocationPlaybackActivity extends MapActivity {
    protected String recordingFileName;
    protected LocationRecording recording;

    /**
     * A null parse result leaves recording null, so the next refresh retries. A recording with no
     * points is kept, so it is not retried. In both cases the progress is hidden. If
     * filterAccurate removes every point, the unfiltered points stay.
     */
    private void loadRecording() {
        if (recording != null) {
            return;
        }
        File file = new File(LocationHistoryFiles.getInstance().getDirectory(), recordingFileName);
        recording = LocationHistoryFileUtils.parseFile(file);
        if (recording == null || recording.getPoints() == null || recording.getPoints().isEmpty()) {
            ErrorLogger.logError(new Exception("LocationRecordingParser failed" + recordingFileName));
            hideProgress();
            return;
        }
        List<LocationRecordData> points = LocationHistoryHelper.filterAccurate(recording.getPoints());
        if (!points.isEmpty()) {
            recording.setPoints(points);
        }
        getSupportActionBar().setTitle(buildTitle());
        // Sorted by time first, so the markers stand on the first and last points.
        processRecording();
        showStartMarker();
        showEndMarker();
        showInitialPosition();
        hideProgress();
    }

    private void processRecording() {
        List<LocationRecordData> points = recording.getPoints();
        sortByTimestamp(points);
        List<LocationRecordData> filteredPoints = filterOutliers(points);
        mapController.drawPath(filteredPoints, thinPoints(filteredPoints));
    }

    // Drops points that would need an implausible speed from the last kept point.
    private List<LocationRecordData> filterOutliers(List<LocationRecordData> points) {
        // Lists with fewer than two points are returned unchanged. Each point is measured against
        // the last kept point: 1000 m in 5 s is 200 m/s, which is at least 140, so that point is
        // logged and dropped, and the next one is again compared with the earlier kept point.
        if (points == null || points.size() < 2) {
            return points;
        }
        List<LocationRecordData> filteredPoints = new ArrayList<>();
        LocationRecordData lastPoint = points.get(0);
        filteredPoints.add(lastPoint);
        for (int i = 1; i < points.size(); i++) {
            LocationRecordData locationRecordData = points.get(i);
            float speed = computeSpeed(lastPoint.toLocation(), locationRecordData.toLocation());
            if (speed >= 140.0F) {
                Analytics.logEventInfo("LOCATION_RECORDING_INCORRECT_POINT", "accuracy: " + locationRecordData.getAccuracy()
                        + " provider: " + locationRecordData.getProvider() + " speed: " + speed);
            } else {
                filteredPoints.add(locationRecordData);
                lastPoint = locationRecordData;
            }
        }
        return filteredPoints;
    }

    // Keeps the first and last points and those at least 1000 m from the previously kept one.
    private List<LocationRecordData> thinPoints(List<LocationRecordData> points) {
        // Example: intermediate points 400 m, 1100 m and 1500 m from the start along a line keep
        // only the 1100 m point, since the 1500 m point is 400 m from it. The last point is kept
        // whatever its distance, and a one-point list returns just that point.
        if (points == null || points.isEmpty()) {
            return points;
        }
        List<LocationRecordData> thinnedPoints = new ArrayList<>();
        LocationRecordData lastPoint = points.get(0);
        thinnedPoints.add(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            if (i == points.size() - 1) {
                thinnedPoints.add(points.get(i));
                break;
            }
            float distance = points.get(i).toLocation().distanceTo(lastPoint.toLocation());
            if (distance < 1000.0F) {
                continue;
            }
            thinnedPoints.add(points.get(i));
            lastPoint = points.get(i);
        }
        return thinnedPoints;
    }

    private String formatTime(Date timestamp) {
        return TimeFormatter.format(timestamp);
    }

    /**
     * Metres from distanceTo divided by the time gap in milliseconds over 1000, giving metres per
     * second, the unit of the 140 limit in filterOutliers.
     */
    private float computeSpeed(Location startPoint, Location endPoint) {
        float distance = startPoint.distanceTo(endPoint);
        return distance / ((endPoint.getTime() - startPoint.getTime()) / 1000f);
    }

    /**
     * Centres on the first point at once; fitBounds then waits for the map to load before
     * animating to all points.
     */
    private void showInitialPosition() {
        mapController.moveCameraTo(recording.getPoints().get(0).toLocation(), buildTitle());
        List<Location> locations = new ArrayList<>();
        for (LocationRecordData point : recording.getPoints()) {
            locations.add(point.toLocation());
        }
        mapController.fitBounds(locations);
    }

    private void sortByTimestamp(List<LocationRecordData> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        Collections.sort(points, new Comparator<LocationRecordData>() {
            @Override
            public int compare(LocationRecordData p1, LocationRecordData p2) {
                return Long.compare(p1.getTimestamp().getTime(), p2.getTimestamp().getTime());
            }
        });
    }

    @Override
    protected String buildTitle() {
        return recording.getMetadata().getName();
    }

    @Override
    protected void updateTitle() {
        // No device here: the title comes from the recording once it is loaded.
    }

    @Override
    public void refresh() {
        loadRecording();
    }

    protected void showStartMarker() {
        LocationRecordData point = recording.getPoints().get(0);
        mapController.showStartMarker(point.toLocation(), formatTime(point.getTimestamp()));
    }

    protected void showEndMarker() {
        LocationRecordData point = recording.getPoints().get(recording.getPoints().size() - 1);
        mapController.showEndMarker(point.toLocation(), formatTime(point.getTimestamp()));
    }

    /**
     * Does not call the base initialize, so there is no waiting-location message and no timed bar
     * hide. The bar is hidden outright, and the progress stays until loadRecording ends.
     */
    @Override
    protected void initialize() {
        mapController.setFullscreen(true);
        ViewUtils.setVisible(_bottomBar, false);
        recordingFileName = getIntent().getStringExtra("com.miladex.EXTRA_LOCATION_FILENAME");
        showProgress();
    }

    /**
     * Returning false shows no options menu, so the device actions of the base screen are not
     * offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
