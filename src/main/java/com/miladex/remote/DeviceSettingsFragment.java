/*
 * Two maps keyed by setting key drive the screen: rows holds each key's switch row, and pending
 * holds the value sent for a change not yet confirmed. A switch change goes through switchListener
 * to sendSetting, which records the wish and arms one shared timeout. refreshUi runs on resume and
 * on each status event of this device; it drops pending entries whose reported value matches and
 * cancels the timeout once none remain. The timeout, a no-permission event or the end of the view
 * clears all pending entries at once.
 */
package com.miladex.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.AppSession;
import com.miladex.base.CallCommand;
import com.miladex.base.BaseFragment;
import com.miladex.base.TrackViewApp;
import com.miladex.main.devices.Device;
import com.miladex.permission.PermissionManager;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics.Analytics;
import events.EventBus;
import events.NoPromptEvent;
import util.StringUtils;

/**
 * One device's remote settings: a switch row for each setting its status reports (motion and
 * sound detection, screen off, location history). Turning a switch sends the device the command
 * "setting\n&lt;key&gt;=&lt;0|1&gt;"; the row shows a spinner until the device's next status
 * shows the new value, and goes back to the reported value if none comes in time. When the device
 * leaves the account the screen closes.
 */
public class DeviceSettingsFragment extends BaseFragment {
    /** The shown device left the account; the device list reloads. */
    public static class DeviceRemovedEvent {
        public final String jid;

        public DeviceRemovedEvent(String jid) {
            this.jid = jid;
        }
    }

    /** How long a sent change waits for the device's status. */
    static final long RESPONSE_TIMEOUT_MS = 15000;

    /**
     * Filled by DeviceSettingsFragment_ViewBinding; its unbind sets them back to null.
     */
    @BindView(R.id.device_status_tv) TextView _statusTv;
    @BindView(R.id.control_motion_detection) ControlContainer _motionDetection;
    @BindView(R.id.control_sound_detection) ControlContainer _soundDetection;
    @BindView(R.id.control_screen_off) ControlContainer _screenOff;
    @BindView(R.id.control_location_history) ControlContainer _locationHistory;

    Device device;
    /**
     * Insertion order fixes the row order: motion, sound, screen off, location. Empty means the
     * rows of the current view are not set up yet.
     */
    private final Map<String, ControlContainer> rows = new LinkedHashMap<>();
    /**
     * Key to the value sent. While a key is here its row keeps the spinner and ignores reported
     * values until one matches.
     */
    private final Map<String, Boolean> pending = new LinkedHashMap<>();
    /**
     * Runs the timeout on the main thread, the same thread as the event callbacks that touch these
     * maps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The device goes in the arguments so it survives recreation; onCreate reads it back under the
     * same key.
     */
    public static DeviceSettingsFragment newInstance(Device device) {
        DeviceSettingsFragment fragment = new DeviceSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_device", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One timeout covers every pending change. Each send restarts it, so it fires 15 s after the
     * last send, gives up on all rows still waiting and shows the reported values again.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (pending.isEmpty()) {
                return;
            }
            pending.clear();
            TrackViewApp.showErrorToast(R.string.remote_setting_no_response);
            refreshUi();
        }
    };

    protected EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(AppSession.DeviceStatusEvent event) {
            // Only this device's status counts, and only while the view is bound (_statusTv is
            // null otherwise).
            if (device != null && device.jid.equals(event.jid) && _statusTv != null) {
                refreshUi();
            }
        }

        public void onEventMainThread(AppSession.RosterChangedEvent event) {
            // A device missing from the session's contacts after a roster change has left the
            // account.
            if (device != null && AppSession.getInstance().getContact(device.jid) == null) {
                EventBus.post(new DeviceRemovedEvent(device.jid));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        public void onEventMainThread(NoPromptEvent event) {
            // The device lacks the permission the change needs and may not ask for it.
            if (pending.isEmpty() || getActivity() == null) {
                return;
            }
            pending.clear();
            // Stops the timeout, so no no-response error follows the permission dialog.
            handler.removeCallbacks(timeoutRunnable);
            PermissionManager.showRemoteNoPermissionDialog(getActivity());
            refreshUi();
        }
    };

    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Finds the setting key by matching the toggled switch against each row's switch; a
            // switch that is in no row is ignored.
            for (Map.Entry<String, ControlContainer> e : rows.entrySet()) {
                if (e.getValue()._switch == buttonView) {
                    sendSetting(e.getKey(), isChecked);
                    return;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_device_settings;
        if (getArguments() != null) {
            device = getArguments().getParcelable("key_device");
        }
        // Kept registered until onDestroy, so events can arrive while no view exists; the handlers
        // check for a bound view or an activity.
        EventBus.register(eventSubscriber);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventSubscriber);
        // Otherwise a timeout still queued would run refreshUi after the fragment is destroyed.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The rows belong to this view; a new view sets them up again.
        rows.clear();
        // Pending changes are dropped with the view, so the next view starts from the reported
        // status.
        handler.removeCallbacks(timeoutRunnable);
        pending.clear();
        super.onDestroyView();
    }

    private void setupRows() {
        // refreshUi calls this every time; the rows are set up only once per view.
        if (!rows.isEmpty()) {
            return;
        }
        // Each key is both the status parameter read in refreshUi and the key of the setting
        // command.
        setupRow("c_lmm", _motionDetection, R.string.motion_detection, R.drawable.ic_motion_detection_config);
        setupRow("c_lms", _soundDetection, R.string.sound_detection, R.drawable.ic_sound_detection_config);
        setupRow("c_scr", _screenOff, R.string.remote_setting_screen_off, R.drawable.ic_monitor);
        setupRow("c_loc", _locationHistory, R.string.remote_setting_location_history, R.drawable.ic_location_history);
    }

    private void setupRow(String key, ControlContainer row, int titleRes, int iconRes) {
        row.setTitle(titleRes);
        row.setLeftDrawable(iconRes);
        row.setSwitchClicked(switchListener);
        rows.put(key, row);
    }

    /** Shows the device's last reported status; rows with a change on its way keep the spinner. */
    @Override
    protected void refreshUi() {
        setupRows();
        DeviceStatus status = AppSession.getInstance().getDeviceStatus(device.jid);
        for (Map.Entry<String, ControlContainer> e : rows.entrySet()) {
            String key = e.getKey();
            String value = status.getParam(key);
            Boolean wanted = pending.get(key);
            // A row with a change on its way is updated only once the status reports the wanted
            // value (e.g. wanted true and a value that parses true). Until then it is skipped and
            // keeps its spinner and the user's switch position.
            if (wanted != null) {
                if (value != null && StringUtils.parseBoolean(value) == wanted) {
                    pending.remove(key);
                } else {
                    continue;
                }
            }
            e.getValue().setSwitchChecked(StringUtils.parseBoolean(value));
        }
        // With nothing left waiting, the timeout is no longer needed.
        if (pending.isEmpty()) {
            handler.removeCallbacks(timeoutRunnable);
        }
        _statusTv.setText(describeStatus(status));
    }

    String describeStatus(DeviceStatus status) {
        // Battery levels 0 to 4 become quarters, e.g. 3 gives "75%"; 5 shows the charging text,
        // and any other value a dash.
        String battery = status.getBattery() >= 0 && status.getBattery() <= 4
                ? (status.getBattery() * 25) + "%" : status.getBattery() == 5
                ? TrackViewApp.getStringRes(R.string.remote_status_charging) : "-";
        // Network 1 shows "Wi-Fi" and 2 mobile data, anything else a dash; location 0 reads as off
        // and any other value as on.
        String network = status.getNetwork() == 1 ? "Wi-Fi" : status.getNetwork() == 2
                ? TrackViewApp.getStringRes(R.string.remote_status_mobile_data) : "-";
        return TrackViewApp.getFormattedString(R.string.remote_status_format, battery, network,
                TrackViewApp.getStringRes(status.getLocation() == 0 ? R.string.remote_status_location_off
                        : R.string.remote_status_location_on));
    }

    /** The command text that asks a device to change one setting. */
    public static String settingCommand(String key, boolean on) {
        // E.g. key "c_lmm" with on gives "setting\nc_lmm=" followed by booleanToString(true).
        return "setting\n" + key + "=" + StringUtils.booleanToString(on);
    }

    void sendSetting(String key, boolean on) {
        Analytics.logEvent("REMOTE_SETTING", key);
        // The wish is recorded before the command goes out, so a status that comes back at once is
        // matched against it.
        pending.put(key, on);
        rows.get(key).setLoadingVis(true);
        CallCommand.send(device.jid, settingCommand(key, on));
        // Only one timeout is armed at a time; each send restarts the 15 s wait for every pending
        // row.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, RESPONSE_TIMEOUT_MS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after the view exists, this also sets up the rows.
        refreshUi();
    }

}
