// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not served): an in-memory map. It keeps the markers, circles and
// polylines it is given and a camera (target, zoom); camera moves call the move and idle listeners
// on the main thread. Stand-in accessors let a test read what is drawn and tap the map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    /**
     * Until the fragment's layout calls setSize, the map acts as 1080 px square, so bounds updates
     * and getProjection work before layout; the real map throws IllegalStateException for
     * newLatLngBounds without an explicit size before the map has been laid out.
     */
    private int widthPx = 1080, heightPx = 1080;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    void setSize(int width, int height) {
        if (width > 0 && height > 0) {
            widthPx = width;
            heightPx = height;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        double lngSpan = 360.0 * widthPx / (256.0 * Math.pow(2, camera.zoom));
        // The region is a flat box sized with the longitude formula on both axes, and tilt and
        // bearing are ignored; the real projection follows the mercator stretch of latitude and
        // the tilted, rotated view.
        double latSpan = 360.0 * heightPx / (256.0 * Math.pow(2, camera.zoom));
        LatLng t = camera.target;
        LatLngBounds bounds = new LatLngBounds(new LatLng(t.latitude - latSpan / 2, t.longitude - lngSpan / 2),
                new LatLng(t.latitude + latSpan / 2, t.longitude + lngSpan / 2));
        return new Projection(new VisibleRegion(bounds));
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, widthPx, heightPx);
        cameraMoved(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        // The camera jumps at once and onFinish runs on the next main-thread turn; the real map
        // animates over time and can call onCancel when a later move interrupts it, which never
        // happens here.
        camera = update.apply(camera, widthPx, heightPx);
        cameraMoved(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (callback != null) {
            main.post(new Runnable() {
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    private void cameraMoved(final int reason) {
        main.post(new Runnable() {
            public void run() {
                if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
                if (moveListener != null) moveListener.onCameraMove();
                if (idleListener != null) idleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        Marker m = new Marker(options, new Runnable() {
            public void run() {
                markers.remove(holder[0]);
            }
        });
        holder[0] = m;
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] holder = new Circle[1];
        Circle c = new Circle(options, new Runnable() {
            public void run() {
                circles.remove(holder[0]);
            }
        });
        holder[0] = c;
        circles.add(c);
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        Polyline p = new Polyline(options, new Runnable() {
            public void run() {
                polylines.remove(holder[0]);
            }
        });
        holder[0] = p;
        polylines.add(p);
        return p;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; the real map throws SecurityException when the app lacks location
        // permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** The map has no tiles to fetch, so it counts as loaded at once (the callback runs on the main thread). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        main.post(new Runnable() {
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    // ---- stand-in accessors for tests ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A tap on the map at the given point. */
    public void performMapClick(LatLng latLng) {
        if (clickListener != null) clickListener.onMapClick(latLng);
    }
}
