/*
 * Shows one saved place for editing: a map with the place's marker and radius circle and gestures
 * turned off, switches for arrival and leave alerts, and a remove button. The place, device and
 * self flag come from the bundle that newInstance writes and onCreateView reads back. Each switch
 * change stamps the place with the current time and saves it through PlaceCache. The event
 * subscriber lives from onCreate to onDestroy; it swaps in a newer copy of the same place and
 * redraws, or opens the add screen filled from this place. The map arrives later in onMapReady,
 * which draws the place if one was given.
 */
package com.miladex.geofencing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.login.NicknameUtils;
import com.miladex.main.devices.Device;

import events.EventBus;
import events.PlaceAddRequestEvent;
import events.PlaceTitleEvent;
import events.PlaceUpdatedEvent;

import app.navigation.DialogFactory;
import app.navigation.FragmentUtils;

import dialogs.AlertDialogBuilder;

public class PlaceEditFragment extends BaseFragment implements OnMapReadyCallback {

    @BindView(R.id.control_place_arrives)
    RelativeLayout _placeArrives;

    @BindView(R.id.control_place_leaves)
    RelativeLayout _placeLeaves;

    @BindView(R.id.toggle_arrive)
    SwitchButton _toggleArrive;

    @BindView(R.id.toggle_leave)
    SwitchButton _toggleLeave;

    @BindView(R.id.text_place_tip)
    TextView _textPlaceTip;
    /**
     * Kept across view re-creation, so a new view reuses the same map fragment and its onMapReady
     * callback instead of asking for a second one.
     */
    SupportMapFragment mapFragment;
    GoogleMap map;
    PlaceInfo place;
    Device device;
    /**
     * Passed unchanged to every PlaceCache call and to each screen opened from here.
     */
    boolean self;
    protected EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(PlaceAddRequestEvent event) {
            // Opens the add screen built from the current device, place and self flag.
            FragmentUtils.addFragment(getActivity(), PlaceAddFragment.newInstanceWithPlace(device, place, true, self));
        }

        public void onEventMainThread(PlaceUpdatedEvent event) {
            // Matching is by id only, so updates for other places are ignored, and a null place on
            // either side is skipped before getId can be dereferenced.
            if (event.getPlace() != null && place != null) {
                if (event.getPlace().getId().equals(place.getId())) {
                    place = event.getPlace();
                    refreshUi();
                    drawPlace();
                }
            }
        }
    };

    /**
     * These three bundle keys must match the ones read back in onCreateView.
     */
    public static PlaceEditFragment newInstance(Device device, PlaceInfo place, boolean self) {
        PlaceEditFragment fragment = new PlaceEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        args.putParcelable("key_place", place);
        args.putBoolean("key_self", self);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.control_place_arrives)
    void arriveClick() {
        // Tapping anywhere on the row acts like tapping the switch, so the switch's listener set
        // in refreshUi does the saving.
        _toggleArrive.performClick();
    }

    @Override
    protected void refreshUi() {
        // The tip shows the device model with its last character removed by NicknameUtils, or an
        // empty string when there is no device.
        _textPlaceTip.setText(TrackViewApp.getAppResources().getString(R.string.place_edit_tip, device != null ? NicknameUtils.stripLastChar(device.model) : ""));
        // Saved states are applied before the listeners are attached below; on the first call no
        // listener exists yet, so restoring them writes nothing back to the cache.
        _toggleArrive.setCheckedImmediatelyNoEvent(place.isArrive());
        _toggleLeave.setCheckedImmediatelyNoEvent(place.isLeave());
        _toggleArrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                place.setArrive(isChecked);
                // The change time is stamped on every toggle; the place list sorts by this time,
                // newest first.
                place.setTime(System.currentTimeMillis());
                // The place object itself is changed and then handed to the cache, so the field
                // and the saved copy carry the same values.
                PlaceCache.getInstance().updatePlace(device, place, self);
            }
        });
        _toggleLeave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                place.setLeave(isChecked);
                place.setTime(System.currentTimeMillis());
                PlaceCache.getInstance().updatePlace(device, place, self);
            }
        });
    }

    void drawPlace() {
        // Clearing first means a redraw after a PlaceUpdatedEvent replaces the old marker and
        // circle instead of stacking new ones on top.
        map.clear();
        LatLng position = new LatLng(place.getLat(), place.getLng());
        // The camera is fitted to the radius within the visible map area: screen width minus the
        // list item padding on both sides, by place_map_height. For example, a 1080 px screen with
        // 32 px padding gives 1080 - 64 = 1016 px.
        map.moveCamera(PlaceAddFragment.cameraUpdateForRadiusPadded(place.getLat(), place.getLng(), place.getRadius(), 1.5,
                (int)DeviceFeatures.getScreenWidth() - 2 * TrackViewApp.getAppResources().getDimensionPixelOffset(R.dimen.place_list_item_padding),
                TrackViewApp.getAppResources().getDimensionPixelOffset(R.dimen.place_map_height)));

        map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_location))
                .position(position));

        // CircleOptions takes its radius in meters, so the place's integer radius is drawn as
        // meters around the center.
        CircleOptions circleOptions = new CircleOptions()
                .center(position)
                .radius(place.getRadius())
                .fillColor(TrackViewApp.getAppResources().getColor(R.color.place_circle_fill_color))
                .strokeColor(TrackViewApp.getAppResources().getColor(R.color.place_circle_stroke_color))
                .strokeWidth(TrackViewApp.getAppResources().getDimensionPixelSize(R.dimen.place_circle_stroke_width));
        map.addCircle(circleOptions);
    }

    @OnClick(R.id.btn_remove)
    void removePlace() {
        showRemoveDialog();
    }

    /**
     * Built on the first remove tap and reused for later taps.
     */
    AlertDialogBuilder removeDialog;

    void showRemoveDialog() {
        // The first tap builds the dialog; later taps only refresh its message and show it again
        // if it is not already on screen, so repeated taps never stack dialogs.
        if (removeDialog == null) {
            removeDialog = DialogFactory.create(getActivity(), false);
            removeDialog.setTitle(R.string.confirm_deletion);
            removeDialog.setMessage(TrackViewApp.getAppResources().getString(R.string.place_edit_remove_dialog_message, place != null ? place.getName() : ""));
            removeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The place is removed, the dialog closed, then the screen is left with a back
                    // press, since the place it shows no longer exists.
                    PlaceCache.getInstance().removePlace(device, place, self);
                    removeDialog.dismiss();
                    getActivity().onBackPressed();
                }
            });
            removeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog.dismiss();
                }
            });

            removeDialog.showIn(getActivity());
        } else {
            if (!removeDialog.isShowing()) {
                // The message is rebuilt because a PlaceUpdatedEvent may have replaced the place
                // and changed its name since the dialog was built.
                removeDialog.setMessage(TrackViewApp.getAppResources().getString(R.string.place_edit_remove_dialog_message, place != null ? place.getName() : ""));
                removeDialog.show();
            }
        }
    }

    @OnClick(R.id.control_place_leaves)
    void leaveClick() {
        _toggleLeave.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // torn down between onDestroyView and a new onCreateView.
        EventBus.register(eventSubscriber);
        // layoutId must be set before onCreateView inflates it.
        layoutId = R.layout.fragment_place_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        // Arguments are read again each time a view is created, which overwrites any place taken
        // from an earlier PlaceUpdatedEvent with the bundled one.
        if (getArguments() != null) {
            place = getArguments().getParcelable("key_place");
            device = getArguments().getParcelable("key_device");
            self = getArguments().getBoolean("key_self", false);
        }

        // The map fragment is created once per fragment instance; getMapAsync later calls
        // onMapReady on this fragment.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(this);
        }
        // The same map fragment is put into the R.id.map container each time the view is rebuilt.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // All gestures are turned off, so the map stays where drawPlace moved the camera.
        map.getUiSettings().setAllGesturesEnabled(false);
        // With no place there is nothing to draw; the map stays empty.
        if (place == null)
            return;
        drawPlace();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title event 2 carries the place name for this screen; the list screen posts 1 with no
        // name.
        EventBus.post(new PlaceTitleEvent(2, place != null ? place.getName() : ""));
    }
}
