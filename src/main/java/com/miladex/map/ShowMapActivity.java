/*
 * Live map of a remote device. On resume it requests the device's location and arms a 15 s failure
 * toast and a 20 s retry that sends the request again; on pause it withdraws the request and
 * cancels both timers. Fixes arrive through the event bus, either as local location strings or as
 * remote events with their own timestamps. onLocationReceived keeps the newer one in
 * currentLocation, records local fixes while route recording is on, and redraws through
 * updateMapView. Session-end and finish events close the screen.
 */
package com.miladex.map;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import app.cybrook.trackview.R;

import com.google.android.gms.maps.model.LatLng;
import com.miladex.ads.AdsManager;
import com.miladex.base.AppEvents;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.permission.PermissionManager;

import app.navigation.DeviceLogFormat;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.route.RouteRecorder;

import devicesync.FirestoreSync;

import analytics.Analytics;

import events.EventBus;
import events.FinishRequestEvent;
import events.FirebaseLocationReceivedEvent;
import events.LocationReceivedEvent;
import events.NoPromptEvent;
import events.RemoteLocationDisabledEvent;

import dialogs.AlertDialogBuilder;

import org.apache.commons.lang3.StringUtils;

public class ShowMapActivity extends MapActivity {

    /**
     * Both are milliseconds, as passed to Handler.postDelayed in startWaiting.
     */
    public static int LOCATION_TIMEOUT = 20000;
    public static int GPS_TIMEOUT = 15000;
    /**
     * Lets the LOC_RECEIVED event be logged only for the first fix after onCreate.
     */
    boolean locationReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.register(eventListener);
        locationReceived = false;

        AdsManager.getInstance().showPreInterstitial();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("MAP");
        startWaiting();
        _bottomBar.updateRecordingIcon();
    }

    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(AppEvents.SessionEndedEvent event) {
            finish();
        }

        public void onEventMainThread(LocationReceivedEvent event) {
            Logger.info("LocationReceivedEvent: %s", event.from);
            onLocationReceived(event.location, null);
        }

        public void onEventMainThread(FirebaseLocationReceivedEvent event) {
            Logger.info("FirebaseLocationReceivedEvent: %s", event.timestamp);
            onLocationReceived("", event);
        }

        public void onEventMainThread(RemoteLocationDisabledEvent event) {
            if (device == null) {
                return;
            }
            Logger.error("RemoteLocationDisabled: %s", event.jid);
            cancelGpsTimeout();
            AdsManager.getInstance().onAdError();
            cancelRetry();
            showRemoteDisabledDialog();
        }

        public void onEventMainThread(FinishRequestEvent event) {
            finish();
        }

        public void onEventMainThread(NoPromptEvent event) {
            // Only type 5 prompts are handled: the permission dialog shows and location requests
            // stop.
            if (event.getType() == 5) {
                PermissionManager.showRemoteNoPermissionDialog(ShowMapActivity.this);
                stopLocationRequests();
                hideProgress();
            }
        }
    };

    private void onLocationReceived(String location, FirebaseLocationReceivedEvent event) {
        // Valid input is a location string with a null event, or a remote event; otherwise, or
        // without a device, an error event is logged. A remote event not newer than localTimestamp
        // is dropped before any redraw: after a local fix at 1000, an event at 900 is ignored and
        // one at 1200 is used. Any valid input cancels the GPS timeout, but the retry keeps
        // requesting.
        if (device == null || ((TextUtils.isEmpty(location) || "".equals(location)) && event == null)) {
            Analytics.logEvent("ERR_LOCATION_RECEIVED");
            return;
        }
        if (!locationReceived) {
            locationReceived = true;
            Analytics.logEventDetail("LOC_RECEIVED", DeviceLogFormat.format(device.isOnline()));
        }
        cancelGpsTimeout();

        if (event != null) {
            long eventTimestamp = event.timestamp;
            if (eventTimestamp <= localTimestamp) {
                return;
            }
            remoteTimestamp = eventTimestamp;
            useNetworkLocation(event.latitude, event.longitude);
        } else {
            localTimestamp = System.currentTimeMillis();
            parseLocation(location);
        }

        // Only local fixes are recorded; if parsing failed, currentLocation still holds the
        // earlier fix.
        if (RouteRecorder.getInstance().isRecording() && event == null) {
            RouteRecorder.getInstance().recordLocation(currentLocation);
            notifyLocation(currentLocation);
        }

        updateMapView();
    }

    /**
     * Sets the bottom bar's direction target; on failure the previous currentLocation stays.
     */
    private void useNetworkLocation(double latitude, double longitude) {
        try {
            provider = "network";
            currentLocation = MapUtils.createLocation("network", new LatLng(latitude, longitude));
            _bottomBar.setDirectionDest(currentLocation);
        } catch (Exception e) {
        }
    }

    // Expects "provider:latitude,longitude".
    private void parseLocation(String location) {
        try {
            // For gps:12.5,45.1 the provider is gps and the coordinates are 12.5 and 45.1; a
            // malformed string throws inside the try and is ignored, keeping the previous
            // location.
            String[] parts = location.split(":");
            provider = parts[0];
            parts = parts[1].split(",");
            double latitude = Double.valueOf(parts[0]);
            double longitude = Double.valueOf(parts[1]);
            currentLocation = MapUtils.createLocation(provider, new LatLng(latitude, longitude));
            _bottomBar.setDirectionDest(currentLocation);
        } catch (Exception e) {
        }
    }

    /**
     * Calls startWaiting, which posts this runnable again, so requests repeat every
     * LOCATION_TIMEOUT until cancelRetry runs.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startWaiting();
        }
    };

    /**
     * Removes pending callbacks before posting, so at most one retry and one timeout are queued.
     */
    private void startWaiting() {
        cancelRetry();
        handler.postDelayed(retryRunnable, LOCATION_TIMEOUT);

        cancelGpsTimeout();
        handler.postDelayed(gpsTimeoutRunnable, GPS_TIMEOUT);
        VieApplication.sendRequestLocation(device.jid, device.model);
    }

    /**
     * Fires if no valid fix arrives within GPS_TIMEOUT; a call event is logged only when the
     * device document field is non-empty.
     */
    private Runnable gpsTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            TrackViewApp.showErrorToast(R.string.gps_network_problem);
            AdsManager.getInstance().onAdError();
            String deviceDoc = FirestoreSync.getInstance().getDocFieldByDname(device.model, "device");
            if (StringUtils.isNotEmpty(deviceDoc)) {
                Analytics.logCallEvent("", deviceDoc, DeviceLogFormat.format(device.isOnline()));
            }
        }
    };

    public void cancelGpsTimeout() {
        handler.removeCallbacks(gpsTimeoutRunnable);
    }

    public Runnable gpsFailedRunnable = new Runnable() {
        @Override
        public void run() {
            TrackViewApp.showErrorToast(R.string.gps_network_problem);
            AdsManager.getInstance().onAdError();
        }
    };

    void cancelRetry() {
        handler.removeCallbacks(retryRunnable);
    }

    /**
     * Called on pause and for type 5 prompts; it also ends any active route recording.
     */
    void stopLocationRequests() {
        VieApplication.sendUnrequestLocation(device.jid, device.model);
        cancelRetry();
        cancelGpsTimeout();
        handler.removeCallbacks(gpsFailedRunnable);
        if (RouteRecorder.getInstance().isRecording()) {
            RouteRecorder.getInstance().stopRecording();
        }
    }

    private void showRemoteDisabledDialog() {
        AlertDialogBuilder dlg = DialogFactory.create(this);
        dlg.setTitle(R.string.remote_loc_na);
        dlg.setMessage(R.string.remote_loc_na_details);
        dlg.setPositiveButton(R.string.ok, null);
        dlg.show();
    }

    /**
     * Passes the recorded fix's coordinates on to the map controller.
     */
    protected void notifyLocation(Location location) {
        mapController.onLocationChanged(location.getLatitude(), location.getLongitude());
    }
}
