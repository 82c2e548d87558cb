/*
 * Drives a Google Maps view for the map screens. loadMap asks the fragment in R.id.map_container
 * for its map, and initMap stores it, sets a default camera and calls the activity's refresh. From
 * then on the activity pushes locations, markers and paths through the MapControl methods. Each
 * drawing method returns early while map is null, so calls made before the map arrives are
 * dropped, not queued. The current-location marker is kept in locationMarker and reused, while
 * start, end and path-point markers are added anew on each call.
 */
package com.miladex.map;

import android.location.Location;
import android.os.Bundle;

import app.cybrook.trackview.R;

import app.navigation.Logger;
import app.navigation.TimeFormatter;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.miladex.base.DeviceFeatures;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapController implements MapControl {
    private GoogleMap map;
    private Marker locationMarker;
    private Marker startMarker;
    private Marker endMarker;
    private Polyline pathLine;
    private List<LatLng> pathPoints = new ArrayList<>();
    /**
     * Set from every location given to moveCameraTo or updateCurrentLocation before the null-map
     * check, so it holds the latest position even when the map was not ready.
     */
    private LatLng lastLatLng;
    private MapActivity activity;

    public GoogleMapController(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * Handed to getMapAsync in loadMap; the SDK calls it when the map is ready, which leads to
     * initMap.
     */
    OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            initMap(googleMap);
        }
    };

    /**
     * Chooses padding by the smaller screen side: above 400 gives 200, above 200 gives 100,
     * otherwise 0. For example, a 1080 by 1920 screen has minSide 1080 and gets 200.
     */
    private int computeCameraPadding() {
        int minSide = (int) Math.min(DeviceFeatures.getScreenWidth(), DeviceFeatures.getScreenHeight());
        if (minSide > 400) {
            return 200;
        } else if (minSide > 200) {
            return 100;
        } else {
            return 0;
        }
    }

    /**
     * Builds bounds around all given locations. Once the map has finished loading, it animates to
     * them with computeCameraPadding, then zooms out one more level when that animation finishes.
     * LatLngBounds.Builder.build needs at least one included point, so locations must not be
     * empty. If the first animation is cancelled, the extra zoom-out is skipped.
     */
    @Override
    public void fitBounds(List<Location> locations) {
        if (map == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Location location : locations) {
            builder.include(MapUtils.toLatLng(location));
        }
        final LatLngBounds bounds = builder.build();
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, computeCameraPadding());
                map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        CameraUpdate zoomBy = CameraUpdateFactory.zoomBy(-1);
                        map.animateCamera(zoomBy);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Any type other than satellite switches to satellite, and satellite switches back to normal;
     * MapActivity.toggleSatellite flips its own flag in step to set the button icon.
     */
    @Override
    public void toggleMapType() {
        if (map == null) {
            return;
        }
        if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSaveState(Bundle bundle) {
    }

    @Override
    public void onRestoreState(Bundle bundle) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    /**
     * Recenters instantly at the current zoom, then passes locationMarker, which stays null until
     * updateCurrentLocation has run, to MapUtils.LocationMarkerTask.
     */
    @Override
    public void moveCameraTo(Location location, String title) {
        lastLatLng = MapUtils.toLatLng(location);
        if (map == null || lastLatLng == null) {
            return;
        }
        float zoom = map.getCameraPosition().zoom;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom);
        map.moveCamera(update);
        new MapUtils.LocationMarkerTask(activity, null, locationMarker).execute(location);
    }

    /**
     * Adds two markers at the same point: a centred dot with ic_location_dot_port, then the start
     * marker with ic_location_begin, kept in startMarker. If either addMarker returns null, the
     * remaining steps are skipped.
     */
    @Override
    public void showStartMarker(Location location, String title) {
        if (map == null) {
            return;
        }
        Marker innerMarker = MapUtils.addMarker(map, location, title);
        if (innerMarker == null) {
            return;
        }
        innerMarker.setAnchor(0.5f, 0.5f);
        innerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dot_port));

        startMarker = MapUtils.addMarker(map, location, title);
        if (startMarker == null) {
            return;
        }
        startMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_begin));
        new MapUtils.LocationMarkerTask(activity, null, startMarker).execute(location);
    }

    /**
     * Draws the whole path as one 24-wide polyline with round caps, then adds a centred dot
     * marker, titled with its time, on each thinned point. Nothing is drawn for a null or empty
     * path.
     */
    @Override
    public void drawPath(List<LocationRecordData> path, List<LocationRecordData> thinnedPoints) {
        if (path == null || path.isEmpty() || map == null) {
            return;
        }
        PolylineOptions options = new PolylineOptions()
                .width(24)
                .startCap(new RoundCap())
                .endCap(new RoundCap())
                .color(activity.getResources().getColor(R.color.location_path_color));
        List<LatLng> latlngs = new ArrayList<>();
        for (LocationRecordData p : path) {
            latlngs.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        pathLine = map.addPolyline(options);
        pathLine.setPoints(latlngs);
        // Start and end points get their own markers.
        for (LocationRecordData point : thinnedPoints) {
            // indexOf compares by equals, so a thinned point that is not found in path gets -1 and
            // is still marked.
            if (path.indexOf(point) == 0 || path.indexOf(point) == path.size() - 1) {
                continue;
            }
            Marker marker = MapUtils.addMarker(map, point.toLocation(),
                    TimeFormatter.format(point.getTimestamp()));
            if (marker == null) {
                continue;
            }
            marker.setAnchor(0.5f, 0.5f);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dot));
            new MapUtils.LocationMarkerTask(activity, null, marker).execute(point.toLocation());
        }
    }

    /**
     * Recenters at the current zoom. It creates locationMarker on the first call and only moves
     * and retitles it afterwards, so a single marker follows the device. The info window opens
     * only when showInfo is set, which MapActivity passes when remoteTimestamp is newer than
     * localTimestamp.
     */
    @Override
    public void updateCurrentLocation(Location location, String title, boolean showInfo) {
        lastLatLng = MapUtils.toLatLng(location);
        if (map == null || lastLatLng == null) {
            return;
        }
        Logger.info("mBestLocation: %s", MapUtils.describeLocation(location));
        float zoom = map.getCameraPosition().zoom;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom);
        map.moveCamera(update);
        if (locationMarker == null) {
            locationMarker = MapUtils.addLocationMarker(map, lastLatLng, title);
            locationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
        } else {
            locationMarker.setTitle(title);
            locationMarker.setPosition(lastLatLng);
        }
        if (showInfo) {
            locationMarker.showInfoWindow();
        }
        new MapUtils.LocationMarkerTask(activity, null, locationMarker).execute(location);
    }

    /**
     * Follows the same steps as showStartMarker but uses ic_location_end and keeps the result in
     * endMarker; pathPoints is cleared before the end marker is added.
     */
    @Override
    public void showEndMarker(Location location, String title) {
        if (map == null) {
            return;
        }
        Marker innerMarker = MapUtils.addMarker(map, location, title);
        if (innerMarker == null) {
            return;
        }
        innerMarker.setAnchor(0.5f, 0.5f);
        innerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dot_port));
        pathPoints.clear();
        endMarker = MapUtils.addMarker(map, location, title);
        if (endMarker == null) {
            return;
        }
        endMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_end));
        new MapUtils.LocationMarkerTask(activity, null, endMarker).execute(location);
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
    }

    @Override
    public void showMap() {
        loadMap();
    }

    /**
     * Does nothing while map is null, so the listener only takes effect once refresh runs after
     * initMap. The tapped LatLng is not passed on.
     */
    @Override
    public void setMapClickListener(final MapClickCallback callback) {
        if (map == null) {
            return;
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                callback.onMapClick();
            }
        });
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Hides the zoom buttons, starts the camera at MapUtils.defaultLatLng with zoom 13, and only
     * then calls refresh, so the activity draws against a map that is already set.
     */
    protected void initMap(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(MapUtils.defaultLatLng, 13);
        map.moveCamera(update);
        activity.refresh();
    }

    /**
     * Runs on every resume through showMap: the first time it requests the map asynchronously, and
     * later it calls refresh directly.
     */
    protected void loadMap() {
        if (map == null) {
            SupportMapFragment mapFragment =
                    (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
            mapFragment.getMapAsync(mapReadyCallback);
        } else {
            activity.refresh();
        }
    }
}
