/*
 * Hosts the place screens for one device. onCreate reads the device, the self flag and an optional
 * map point from the intent extras. It puts the place list in the container and, when a map point
 * was passed and fewer than 20 places are cached, stacks the add screen on top. Fragments report
 * which screen is showing through PlaceTitleEvent: the listener stores that mode, sets the toolbar
 * title and rebuilds the options menu, whose save and edit items post events back onto the bus.
 * The listener is registered in onCreate and unregistered in onDestroy, which also empties the
 * shared PlaceCache.
 */
package com.miladex.geofencing;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.cybrook.trackview.R;

import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.login.NicknameUtils;
import com.miladex.main.devices.Device;
import com.miladex.permission.PermissionManager;

import dialogs.AlertDialogBuilder;

import events.EventBus;
import events.LocationEvent;
import events.ErrorMessageEvent;
import events.PlaceAddRequestEvent;
import events.PlaceTitleEvent;

import java.util.List;

import app.navigation.FragmentUtils;

public class GeoFencingActivity extends VFragmentActivity {

    /**
     * Copied from the intent extras in onCreate; latitude and longitude are filled only when
     * showMap is true and otherwise stay 0.0.
     */
    boolean showMap;
    Device device;
    boolean self;
    double latitude;
    double longitude;

    /**
     * Both dialogs are created lazily and then reused, so repeated events or resumes reshow one
     * dialog instead of stacking new ones.
     */
    private AlertDialogBuilder locationDialog;
    private AlertDialogBuilder permissionDialog;

    // 1: place list, 2: single place, 3: adding or editing a place
    private int mode = 1;

    /**
     * Registered in onCreate and unregistered in onDestroy; its handlers change the action bar,
     * the options menu and dialogs.
     */
    protected EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {

        public void onEventMainThread(PlaceTitleEvent event) {
            // The mode is stored before the switch because onCreateOptionsMenu reads it when
            // invalidateOptionsMenu rebuilds the menu below; any mode other than 1 to 3 changes no
            // title and leaves no menu.
            mode = event.getMode();
            switch (mode) {
                case 1:
                    // The list title is built from the device's model through the place_list_title
                    // format string.
                    getSupportActionBar().setTitle(TrackViewApp.getAppResources().getString(R.string.place_list_title,
                            NicknameUtils.stripLastChar(device.model)));
                    GeoFencingActivity.this.updateToolbar();
                    break;
                case 2:
                    getSupportActionBar().setTitle(event.getTitle());
                    GeoFencingActivity.this.updateToolbar();
                    break;
                case 3:
                    if (event.isEditMode()) {
                        getSupportActionBar().setTitle(R.string.place_edit_title);
                    } else {
                        getSupportActionBar().setTitle(R.string.place_add_title);
                    }
                    GeoFencingActivity.this.updateToolbar();
                    break;
            }
            // Makes onCreateOptionsMenu run again so the menu matches the mode just stored.
            invalidateOptionsMenu();
        }

        public void onEventMainThread(ErrorMessageEvent event) {
            // The location-off message is matched by its text and shown as a dialog, not a toast.
            // The first match creates and shows the dialog; later matches show it again if
            // hidden.
            if (event.getMessage().equals(TrackViewApp.getStringRes(R.string.location_service_off_content))) {
                if (locationDialog == null) {
                    locationDialog = PlaceDialogs.showWrongLocationMode(GeoFencingActivity.this);
                } else if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }
            } else {
                TrackViewApp.showToastMessage(event.getMessage());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before setupFragments means the listener is in place before any place
        // fragment exists.
        EventBus.register(eventListener);

        // getExtras() is used directly, so the activity must be started with an extras bundle
        // whose key_device holds a Device.
        device = (Device) getIntent().getExtras().get("key_device");
        self = getIntent().getExtras().getBoolean("key_self", false);
        showMap = getIntent().getExtras().getBoolean("key_map", false);
        if (showMap) {
            latitude = getIntent().getExtras().getDouble("key_lat");
            longitude = getIntent().getExtras().getDouble("key_lng");
        }

        this.setupFragments();
    }

    @Override
    protected void setupFragments() {
        // The list always goes in first. The add screen at the given point is stacked over it only
        // when key_map was set and canAddPlace passes; canAddPlace shows the limit dialog itself
        // when it fails.
        FragmentUtils.replaceFragment(GeoFencingActivity.this, PlaceListFragment.newInstance(device, self));
        if (showMap) {
            if (canAddPlace()) {
                FragmentUtils.addFragment(GeoFencingActivity.this, PlaceAddFragment.newInstanceAtPoint(device, showMap, latitude, longitude, self));
            }
        }

        // The back handler is attached here only if the toolbar already has a navigation icon;
        // updateToolbar attaches it again once fragments are stacked.
        if (_toolbar != null && _toolbar.getNavigationIcon() != null) {
            _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeoFencingActivity.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Each of the three modes maps to one menu resource; returning false for any other mode
        // keeps the options menu from being shown.
        int menuId = 0;
        switch (mode) {
            case 1:
                menuId = R.menu.menu_place_list;
                break;
            case 2:
                menuId = R.menu.menu_place_edit;
                break;
            case 3:
                menuId = R.menu.menu_place_add;
                break;
            default:
                return false;
        }
        this.getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the activity while it is torn down;
        // the location dialog is dismissed only if it is still showing.
        EventBus.unregister(eventListener);
        super.onDestroy();
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        // Clears the singleton PlaceCache that canAddPlace loads its count from.
        PlaceCache.getInstance().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_place_add:
                // Opens a blank add screen under the same 20-place limit; true is returned even
                // when the limit dialog was shown instead.
                if (canAddPlace()) {
                    FragmentUtils.addFragment(GeoFencingActivity.this, PlaceAddFragment.newInstance(device, self));
                }
                return true;
            case R.id.action_place_save:
                // Save and edit do no work here: they only post LocationEvent or
                // PlaceAddRequestEvent on the bus.
                EventBus.post(new LocationEvent());
                return true;
            case R.id.action_place_edit:
                EventBus.post(new PlaceAddRequestEvent());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing fine-location permission is flagged only when self is true; the dialog is
        // reshown on every resume while permission is still missing.
        if (!PermissionManager.hasFineLocation() && self) {
            if (permissionDialog == null) {
                permissionDialog = PermissionManager.createNoPermissionDialog(this);
            }
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    /**
     * The toolbar's back arrow shows while a place screen is stacked on the list, and goes back.
     */
    protected void updateToolbar() {
        if (getSupportActionBar() == null) {
            return;
        }
        // Any back-stack entry counts as stacked; with an empty stack the up arrow is hidden, but
        // a click listener set earlier stays attached.
        boolean stacked = getSupportFragmentManager().getBackStackEntryCount() > 0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(stacked);
        if (stacked && _toolbar != null) {
            _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeoFencingActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Allows adding while the cached places for device and self number fewer than 20. For example,
     * 19 places returns true, while 20 shows the limit-reached dialog and returns false, so
     * callers need not show it themselves.
     */
    public boolean canAddPlace() {
        List<PlaceInfo> places = PlaceCache.getInstance().loadPlaces(device, self);
        if (places.size() < 20) {
            return true;
        } else {
            PlaceDialogs.showAddLimitReached(GeoFencingActivity.this);
            return false;
        }
    }
}
