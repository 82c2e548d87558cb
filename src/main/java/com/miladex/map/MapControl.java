package com.miladex.map;

import android.location.Location;
import android.os.Bundle;

import java.util.List;

/**
 * The map operations MapActivity and its screens use; GoogleMapController implements them over a
 * SupportMapFragment.
 */
public interface MapControl {

    interface MapClickCallback {
        void onMapClick();
    }

    int getLayoutId();

    void onStart();

    void onPause();

    void onDestroy();

    void onSaveState(Bundle bundle);

    void onRestoreState(Bundle bundle);

    /** Loads the map; the activity's refresh() runs once it is ready. */
    void showMap();

    void setMapClickListener(MapClickCallback callback);

    void setFullscreen(boolean fullscreen);

    void toggleMapType();

    void fitBounds(List<Location> locations);

    void moveCameraTo(Location location, String title);

    void showStartMarker(Location location, String title);

    void showEndMarker(Location location, String title);

    void drawPath(List<LocationRecordData> path, List<LocationRecordData> thinnedPoints);

    void updateCurrentLocation(Location location, String title, boolean showInfo);

    void onLocationChanged(double latitude, double longitude);
}
