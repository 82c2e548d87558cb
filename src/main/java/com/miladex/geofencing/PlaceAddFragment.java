/*
 * Lets the user place a circular geofence on a map, name it and size it, then hands it to
 * PlaceCache as a new or edited place. The map is centred on an edited place, on a passed point,
 * or on the device's last location. Each camera stop redraws a marker, a circle and a
 * reverse-geocoded address at the camera target. A seek bar sets the radius from 100 to 3000
 * metres and refits the camera when the radius drifts far from the one last fitted. Tapping the
 * address opens place autocomplete to jump elsewhere, and a LocationEvent on the bus saves the
 * place at the camera target and leaves the screen.
 */
package com.miladex.geofencing;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.GeoUtils;
import app.navigation.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.miladex.base.BaseFragment;
import com.miladex.base.TrackViewApp;
import com.miladex.main.devices.Device;
import com.miladex.permission.PermissionManager;

import events.EventBus;
import events.LocationEvent;
import events.PlaceTitleEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PlaceAddFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.text_place_detail)
    TextView _textPlaceDetail;
    @BindView(R.id.edit_place_name)
    EditText _editPlaceName;
    @BindView(R.id.seek_bar)
    AppCompatSeekBar _seekBar;
    @BindView(R.id.map)
    FrameLayout _mapLayout;

    SupportMapFragment mapFragment;

    /**
     * Read from the arguments in onCreateView; when true, placeInfo comes from the arguments and
     * is updated rather than added on save.
     */
    boolean editMode = false;

    Device device;
    /**
     * Null for a new place until the save handler builds it; once set, the seek bar writes each
     * radius change straight into it.
     */
    PlaceInfo placeInfo;

    Circle radiusCircle;
    /**
     * Radius in metres that the camera was last fitted to, not always the circle's radius;
     * onProgressChanged compares new radii against it to decide whether to refit.
     */
    int radius = 300;
    GoogleMap map;

    private FusedLocationProviderClient locationClient;
    private Location lastLocation;

    private Geocoder geocoder;
    /** Counts address lookups; only the latest one's answer is shown. */
    private int addressLookup = 0;
    /** Set when a place is picked: the camera move that follows keeps the picked address. */
    private boolean keepPickedAddress = false;
    /**
     * Set by onCameraIdle when the visible span falls below radius, so the next seek bar change
     * refits the camera whatever its size.
     */
    boolean userZoomed = false;

    protected EventBus.EventSubscriber busListener = new EventBus.EventSubscriber() {
        @SuppressWarnings("unused")
        public void onEventMainThread(LocationEvent event) {
            if (map == null) return;
            // An empty name shows an error toast and leaves the screen open without saving.
            if (!isNameValid()) return;
            if (placeInfo == null) {
                placeInfo = new PlaceInfo();
                placeInfo.setArrive(true);
                placeInfo.setLeave(true);
                // A new place gets both arrive and leave flags and a random id; a later event
                // reuses this object and its id.
                placeInfo.setId(UUID.randomUUID().toString());
            }
            placeInfo.setName(_editPlaceName.getText().toString());
            // Seek bar progress is offset by 100, e.g. progress 200 saves 300 m.
            placeInfo.setRadius(_seekBar.getProgress() + 100);
            placeInfo.setLat(map.getCameraPosition().target.latitude);
            placeInfo.setLng(map.getCameraPosition().target.longitude);
            placeInfo.setTime(System.currentTimeMillis());
            Logger.debug("Place Add --->" + placeInfo.getName() + "/" + placeInfo.getLat() + "/" + placeInfo.getLng());

            // Back navigation is requested before the place is stored; self is passed to
            // PlaceCache unchanged.
            getActivity().onBackPressed();
            if (editMode) {
                PlaceCache.getInstance().updatePlace(device, placeInfo, self);
            } else {
                PlaceCache.getInstance().addPlace(device, placeInfo, self);
            }

        }
    };

    /**
     * Optional start point from newInstanceAtPoint; onMapReady ignores it when either coordinate
     * is exactly 0.0.
     */
    boolean hasMapTarget;
    double targetLat;
    double targetLng;

    boolean self;

    /**
     * Opens the screen on an existing place; with edit true, place must be non-null because
     * onCreateView reads its radius.
     */
    public static PlaceAddFragment newInstanceWithPlace(Device device, PlaceInfo place, boolean edit, boolean self) {
        PlaceAddFragment fragment = new PlaceAddFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        args.putParcelable("key_place", place);
        args.putBoolean("key_edit", edit);
        args.putBoolean("key_self", self);
        fragment.setArguments(args);
        return fragment;
    }

    public static PlaceAddFragment newInstance(Device device, boolean self) {
        PlaceAddFragment fragment = new PlaceAddFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        args.putBoolean("key_self", self);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With hasTarget false the lat and lng arguments are not read.
     */
    public static PlaceAddFragment newInstanceAtPoint(Device device, boolean hasTarget, double lat, double lng, boolean self) {
        PlaceAddFragment fragment = new PlaceAddFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        args.putBoolean("key_map", hasTarget);
        args.putDouble("key_lat", lat);
        args.putDouble("key_lng", lng);
        args.putBoolean("key_self", self);
        fragment.setArguments(args);
        return fragment;
    }

    protected void initViews() {
        _seekBar.setMax(2900); // range 100 ~ 3000
        _seekBar.setOnSeekBarChangeListener(this);
        if (editMode && placeInfo != null) {
            _editPlaceName.setText(placeInfo.getName());
            // An edited radius outside 100..3000 is clamped on placeInfo itself before the bar is
            // set, e.g. 5000 becomes 3000 and progress 2900.
            if (placeInfo.getRadius() > 3000) {
                placeInfo.setRadius(3000);
            } else if (placeInfo.getRadius() < 100) {
                placeInfo.setRadius(100);
            }
            _seekBar.setProgress(placeInfo.getRadius() - 100);
        } else {
            _seekBar.setProgress(200); // default = 300m
        }
    }

    int mapHeight = 0;
    int mapWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a LocationEvent can save only while
        // the fragment exists.
        EventBus.register(busListener);
        layoutId = R.layout.fragment_place_add;
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        geocoder = new Geocoder(getContext(), Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            device = getArguments().getParcelable("key_device");
            editMode = getArguments().getBoolean("key_edit", false);
            if(editMode) {
                placeInfo = getArguments().getParcelable("key_place");
                radius = placeInfo.getRadius();
            }
            hasMapTarget = getArguments().getBoolean("key_map", false);
            if(hasMapTarget){
                targetLat = getArguments().getDouble("key_lat", 0.0);
                targetLng = getArguments().getDouble("key_lng", 0.0);
            }
            self = getArguments().getBoolean("key_self", false);
        }
        // The map fragment is created once per fragment instance, so a recreated view reuses it
        // and its pending getMapAsync callback.
        if(mapFragment==null){
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(this);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        // Sizes are known only after layout, and showPlaceAt does nothing while they are zero; if
        // the map became ready first, onMapReady is run again here to do the first centring.
        view.post(new Runnable() {
            @Override
            public void run() {
                mapHeight = _mapLayout.getMeasuredHeight();
                mapWidth = _mapLayout.getMeasuredWidth();
                Logger.debug("map height/width --> " + mapHeight + "/" + mapWidth);
                if (map != null)
                    onMapReady(map);
            }
        });
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.post(new PlaceTitleEvent(3, editMode));
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(busListener);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The my-location layer is enabled only with fine location permission; the camera
        // listeners are set in every case.
        if (PermissionManager.hasFineLocation()) {
            map.setMyLocationEnabled(true);
        }
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveStartedListener(this);
        // Start point, first match wins: the edited place, then a passed point with both
        // coordinates non-zero, then the device's last location.
        if (editMode && placeInfo != null) {
            showPlaceAt(new LatLng(placeInfo.getLat(), placeInfo.getLng()), true);
        } else if (hasMapTarget && targetLat != 0.0 && targetLng != 0.0) {
            showPlaceAt(new LatLng(targetLat, targetLng), true);
        } else {
            requestDeviceLocation();
        }
    }

    /**
     * Fits the camera to the box GeoUtils.boundingCorners gives around the centre for radius times
     * zoomScale, e.g. 300 m times 2.0 = 600 m. This form of newLatLngBounds needs the map already
     * laid out, so it is used only from the seek bar.
     */
    public static CameraUpdate cameraUpdateForRadius(double lat, double lng, int radiusMeters, double zoomScale){
        double[] corners = GeoUtils.boundingCorners(lat, lng, radiusMeters * zoomScale);
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(corners[0], corners[1]));
        builder.include(new LatLng(corners[2], corners[3]));
        return CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
    }

    /**
     * Same box, but passing the map's pixel size lets the update apply before the map view has
     * finished layout, which is why the first centring uses it.
     */
    public static CameraUpdate cameraUpdateForRadiusPadded(double lat, double lng, int radiusMeters, double zoomScale, int width, int height){
        double[] corners = GeoUtils.boundingCorners(lat, lng, radiusMeters * zoomScale);
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(corners[0], corners[1]));
        builder.include(new LatLng(corners[2], corners[3]));
        return CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 0);
    }

    /**
     * When moveCamera is true the camera jumps without animation. If the map size is unknown, it
     * returns before drawing anything. The map must be ready.
     */
    void showPlaceAt(LatLng pos, boolean moveCamera) {
        if (moveCamera) {
            if (mapWidth == 0) return;
            if (mapHeight == 0) return;
            CameraUpdate camera = cameraUpdateForRadiusPadded(pos.latitude, pos.longitude,radius, 2.0, mapWidth, mapHeight);
            map.moveCamera(camera);
        }
        // Clearing removes the old marker and circle, so the circle reference is dropped until the
        // new one is added.
        map.clear();
        radiusCircle = null;
        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_location)).position(pos));
        showAddressAt(pos);
        // When placeInfo exists the circle takes its radius, which onProgressChanged keeps in
        // step; otherwise the seek bar gives it, e.g. progress 200 draws 300 m.
        CircleOptions co = new CircleOptions().center(pos).radius(placeInfo != null ? placeInfo.getRadius() : _seekBar.getProgress() + 100)
                .fillColor(TrackViewApp.getAppResources().getColor(R.color.place_circle_fill_color))
                .strokeColor(TrackViewApp.getAppResources().getColor(R.color.place_circle_stroke_color))
                .strokeWidth(TrackViewApp.getAppResources().getDimensionPixelSize(R.dimen.place_circle_stroke_width));
        radiusCircle = map.addCircle(co);
    }

    /**
     * Checks only for empty text; a name made of spaces passes.
     */
    boolean isNameValid() {
        if (TextUtils.isEmpty(_editPlaceName.getText().toString())) {
            Logger.debug("Name empty!");
            TrackViewApp.showErrorToast(R.string.place_add_name_empty_tip);
            return false;
        }
        return true;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        Logger.debug("onCameraMoveStarted");
    }

    @Override
    public void onCameraIdle() {
        Logger.debug("onCameraIdle");
        showPlaceAt(map.getCameraPosition().target, false);
        // A span below the fitted radius means the user zoomed in past the circle; the flag forces
        // a refit on the next radius change.
        if (GeoUtils.boundsSpan(map.getProjection().getVisibleRegion().latLngBounds) < radius) {
            userZoomed = true;
        }
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int newRadius = progress + 100;
        if (map != null && radiusCircle != null) {
            // The circle follows every step even when the camera is not refitted.
            radiusCircle.setRadius(newRadius);
        }
        if (placeInfo != null) {
            placeInfo.setRadius(newRadius);
        }
        if (map != null) {
            boolean zoomChange = false;
            // Refit only on a large change against the last fitted radius, or after zooming in.
            // With radius 300: 361 refits (above 360), 199 refits (298.5 < 300), 200 does not
            // (exactly 300). A refit makes the new value the reference.
            if (userZoomed || newRadius > radius * 1.2 || newRadius * 1.5 < radius) {
                zoomChange = true;
            }
            if (zoomChange) {
                userZoomed = false;
                radius = newRadius;
                CameraUpdate camera = cameraUpdateForRadius(map.getCameraPosition().target.latitude,map.getCameraPosition().target.longitude, newRadius, 2.0);
                map.animateCamera(camera);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick(R.id.text_place_detail)
    void openAutocompleteActivity() {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure building or starting the autocomplete screen is logged and the tap does
            // nothing else.
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Logger.info("Place Selected: " + place.getName());
                // If the map is not ready, only the text is replaced and the flag stays clear.
                if (map != null) {
                    showPlaceAt(place.getLatLng(), true);
                    keepPickedAddress = true;
                }
                // The autocomplete address replaces the geocoded line: the lookup that showPlaceAt
                // started is dropped, and the camera move's redraw keeps it.
                addressLookup++;
                _textPlaceDetail.setText(place.getAddress());
            } else if (resultCode == 2) {
                Logger.error("Error: Status = " + Autocomplete.getStatusFromIntent(data).toString());
            }
        }
    }

    void showAddressFor(final double lat, final double lng){
        // The lookup goes to the network, so it runs off the UI thread; its answer is shown only
        // if no later lookup or picked place came meanwhile.
        final int lookup = ++addressLookup;
        // Captured on the UI thread so the worker posts back through the view bound when the
        // lookup started.
        final TextView detail = _textPlaceDetail;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                String addressStr = "";
                try {
                    // Asks for at most one result. No result or an IOException clears the text.
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        // Only the first address line is shown.
                        addressStr = address.getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String text = addressStr;
                detail.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lookup == addressLookup) detail.setText(text);
                    }
                });
            }
        }, "PlaceAddressLookup").start();
    }
    void showAddressAt(LatLng pos){
        // The flag is consumed by one call, so only the single redraw after a pick is skipped.
        if (keepPickedAddress) {
            keepPickedAddress = false;
            return;
        }
        showAddressFor(pos.latitude, pos.longitude);
    }


    /**
     * Request the last known location of the device.
     */
    private void requestDeviceLocation() {
        try {
            // The listener is bound to the activity, so it is dropped if the activity stops before
            // the result arrives.
            locationClient.getLastLocation()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful()) {
                                // Set the map's camera position to the current location of the device.
                                lastLocation = task.getResult();
                                // A null last location leaves the map where it is and draws
                                // nothing.
                                if (lastLocation != null) {
                                    LatLng pos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                    showPlaceAt(pos, true);
                                }
                            }
                        }
                    });
        } catch (SecurityException e) {
            // Thrown when location permission is missing; it is only logged.
            Log.e("Exception: %s", e.getMessage());
        }
    }
}
