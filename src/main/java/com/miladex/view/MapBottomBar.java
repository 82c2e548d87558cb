/*
 * Bottom bar for the map screen, with buttons for place alerts, location history, directions and
 * route recording, wired up during construction. setDevice and setDirectionDest supply the state
 * the click listeners read. The device decides feature support and which recordings to open. The
 * destination goes to place alerts, directions and recording. The recording button toggles the
 * shared RouteRecorder and then redraws its icon from that recorder's state.
 */
package com.miladex.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.geofencing.PlaceDialogs;
import com.miladex.login.NicknameUtils;
import com.miladex.main.devices.Device;
import com.miladex.map.RecordingManager;

import java.util.List;

import app.navigation.Navigator;
import app.navigation.ViewUtils;
import app.route.RouteRecorder;
import devicesync.FirestoreSync;
import analytics.Analytics;

public class MapBottomBar extends LinearLayout {
    @BindView(R.id.geofencing)
    protected View _geofenceIv;
    @BindView(R.id.location_history)
    protected View _historyIv;
    @BindView(R.id.direction)
    protected View _directionIv;
    @BindView(R.id.recording)
    protected View _recordingBt;
    @BindView(R.id.recording_iv)
    protected ImageView _recordingIv;

    /**
     * initViews reads this inside this class's constructor. A subclass field initializer runs only
     * after that, so it cannot change which layout is inflated.
     */
    protected int layoutRes = R.layout.map_bottom_bar;

    /**
     * Must be set before the place-alert or history button is tapped, because both listeners
     * dereference it.
     */
    private Device device;

    private Location directionDest;

    private View.OnClickListener geofenceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a destination, the place alert opens at latitude and longitude 0, 0.
            if (FirestoreSync.getInstance().isFenceEnabled(device.model)) {
                Navigator.openPlaceAlertOnMap(getContext(), device, directionDest != null? directionDest.getLatitude() : 0, directionDest != null? directionDest.getLongitude() : 0);
            } else {
                PlaceDialogs.showNotSupported(getContext(), device);
            }
        }
    };

    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordingManager recordingManager = RecordingManager.getInstance();
            List<String> recordedDevices = recordingManager.getRecordedDevices();

            // Compares the device model, minus its last character, with the recorded device list.
            // A match opens that device's recording list; a null list or no match opens the folder
            // list instead.
            if(recordedDevices != null && recordedDevices.contains(NicknameUtils.stripLastChar(device.model))) {
                Navigator.openRecordingListFromMap(getContext(), NicknameUtils.stripLastChar(device.model), 1, true);
            }
            else Navigator.openRecordingFolders(getContext(), 1);
        }
    };

    private View.OnClickListener directionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.logEvent("MAP_BT_DIRECTION");
            openDirections();
        }
    };

    private View.OnClickListener recordingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starting passes the current destination, which may be null. The icon is refreshed
            // afterwards from the recorder itself, not from the branch taken.
            if(!RouteRecorder.getInstance().isRecording()) {
                Analytics.logEvent("MAP_BT_START");
                RouteRecorder.getInstance().startRecording(directionDest);
            }
            else {
                Analytics.logEvent("MAP_BT_STOP");
                RouteRecorder.getInstance().stopRecording();
            }
            updateRecordingIcon();
        }
    };

    public MapBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void openDirections() {
        // With a destination the URI looks like google.navigation:q=51.5,-0.12; without one it is
        // only the scheme.
        Uri uri = Uri.parse((directionDest != null) ? "google.navigation:q=" + directionDest.getLatitude() + "," + directionDest.getLongitude() : "google.navigation:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the Google Maps package means resolveActivity returns null
        // when that app is absent, which leads to the error toast.
        intent.setPackage("com.google.android.apps.maps");

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        } else {
            TrackViewApp.showErrorToast(R.string.google_map_not_install);
        }
    }

    private void initViews() {
        inflate(getContext(), layoutRes, this);
        ButterKnife.bind(this);

        // Inflating and binding must happen first, since the listeners attach to the bound views.
        _directionIv.setOnClickListener(directionClickListener);
        _historyIv.setOnClickListener(historyClickListener);
        _geofenceIv.setOnClickListener(geofenceClickListener);
        _recordingBt.setOnClickListener(recordingClickListener);


        // Below API 29 the place-alert button is shown. Otherwise it is made INVISIBLE, which
        // keeps its space in the row.
        if(DeviceFeatures.isApiBelow29) {
            ViewUtils.setVisible(_geofenceIv, true);
        }
        else {
            ViewUtils.setVisibility(_geofenceIv, INVISIBLE);
        }

        // The recording button is hidden in both branches; the history button shows only below API
        // 21.
        if(DeviceFeatures.isApiBelow21) {
            ViewUtils.setVisible(_recordingBt, false);
            ViewUtils.setVisible(_historyIv, true);
        }
        else {
            ViewUtils.setVisible(_recordingBt, false);
            ViewUtils.setVisible(_historyIv, false);
        }
    }

    public void updateRecordingIcon() {
        boolean isRecording = RouteRecorder.getInstance().isRecording();
        // The red icon means recording is in progress; otherwise the selectable icon is used.
        _recordingIv.setImageResource(isRecording ? R.drawable.btn_rec_red : R.drawable.btn_rec_selectable);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDirectionDest(Location dest) {
        this.directionDest = dest;
    }

    public MapBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

}
