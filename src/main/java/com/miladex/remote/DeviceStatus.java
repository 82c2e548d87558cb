/*
 * Holds a device's status as plain fields (plans, battery, network, version, location, token) plus
 * a map of string params, and converts it to and from an "&k=v" query string. refresh fills this
 * state from the local device: each settingKeys entry gets a boolean string from isSettingOn, and
 * the scalar fields come from app services. applySetting turns a "name=value" string into a local
 * change. It refuses to enable detection or location history without permission and posts a
 * SettingEvent when the change is accepted. init reads back a string written by toQueryString.
 */
package com.miladex.remote;

import com.miladex.base.AppPrefs;
import com.miladex.base.BatteryUtils;
import com.miladex.base.TrackViewApp;
import com.miladex.base.DeviceFeatures;
import com.miladex.billing.PurchaseManager;
import com.miladex.camera.CameraController;
import com.miladex.map.MapUtils;
import com.miladex.permission.PermissionManager;

import events.EventBus;

import app.route.LocationHistoryManager;

import app.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navigation.Navigator;
import util.StringUtils;

public class DeviceStatus {
    /**
     * The c_* keys that refresh reads and stores as params; c_bck, c_alt, c_mut and c_ado are
     * handled by isSettingOn and applySetting but are not listed, so refresh does not report them.
     */
    public final static String[] settingKeys = {"c_lm", "c_lmm", "c_lms", "c_scr", "c_loc", "c_prt"};

    /** Event fired after a setting has been applied. */
    public static class SettingEvent {
        public SettingEvent(String param) { }
    }

    /**
     * Taken once per object; applySetting switches detection modes through it, while isSettingOn
     * reads them through static calls.
     */
    CameraController cameraManager = CameraController.getInstance();

    private String deviceToken;
    private int plan = 0;
    private int recordingPlan = 0;
    private int freeStorage = 0;
    /**
     * battery and network start at -1 and location at 1 until refresh, init or a setter replaces
     * them.
     */
    private int battery = -1;
    private int network = -1;
    private int version = 0;
    private int location = 1;
    /**
     * Raw string values; refresh stores booleanToString results here, and init stores every key it
     * does not route to a field.
     */
    private Map<String,String> params;

    public DeviceStatus() {
        params = new HashMap<>(16);
    }

    public DeviceStatus(String statusStr) {
        params = new HashMap<>(16);
        init(statusStr);
    }

    /**
     * Reads a status string as toQueryString writes it ("&k=v&k=v..."): pln, rcr_pln, battery,
     * network, version and location set their fields, flavor is the device token, and every other
     * key (the c_* settings, nm ...) becomes a param. Pairs without '=' and numbers that do not
     * parse are skipped.
     */
    public void init(String statusStr) {
        if (statusStr == null) {
            return;
        }
        for (String pair : statusStr.split("&")) {
            int eq = pair.indexOf('=');
            // eq of 0 means an empty key and -1 means no '=', and both are skipped. For "&pln=2"
            // the split gives "" and "pln=2"; the empty leading piece has no '=' and is dropped.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            // Everything after the first '=' is the value. Numbers are trimmed before parsing, so
            // "pln= 5" gives 5, but string values and the token keep their spaces.
            String value = pair.substring(eq + 1);
            try {
                if ("pln".equals(key)) {
                    plan = Integer.parseInt(value.trim());
                } else if ("rcr_pln".equals(key)) {
                    recordingPlan = Integer.parseInt(value.trim());
                } else if ("battery".equals(key)) {
                    battery = Integer.parseInt(value.trim());
                } else if ("network".equals(key)) {
                    network = Integer.parseInt(value.trim());
                } else if ("version".equals(key)) {
                    version = Integer.parseInt(value.trim());
                } else if ("location".equals(key)) {
                    location = Integer.parseInt(value.trim());
                } else if ("flavor".equals(key)) {
                    deviceToken = value;
                } else {
                    // A key seen twice keeps its last value.
                    params.put(key, value);
                }
            } catch (NumberFormatException e) {
                // A malformed number keeps the field's earlier value.
            }
        }
    }

    public int getVersion() {
        return version;
    }

    public int getRecordingPlan() {
        return recordingPlan;
    }

    public int getBattery() {
        return battery;
    }

    public int getFreeStorage() {
        return freeStorage;
    }

    public int getParamCount() {
        return params.size();
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * @return null if none of "c_lm", "c_lmm", "c_lms" is present, "1" if any of them is on, else "0"
     */
    public String getMonitoringMode() {
        // The presence test runs first, so a status holding just one of the three keys still
        // returns "0" or "1".
        if (getParam("c_lm") == null && getParam("c_lmm") == null &&
                getParam("c_lms") == null) {
            return null;
        } else if (StringUtils.parseBoolean(getParam("c_lm")) ||
                StringUtils.parseBoolean(getParam("c_lmm")) ||
                StringUtils.parseBoolean(getParam("c_lms"))) {
            return "1";
        } else {
            return "0";
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getLocation() {
        return location;
    }

    public int getNetwork() {
        return network;
    }

    public List<String> getParamKeys() {
        // A sorted copy, so toQueryString writes params in a stable alphabetical order and callers
        // can change the list without touching the map.
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        return keys;
    }

    public int getPlan() {
        return plan;
    }

    /**
     * Reads the current local state from preferences, the camera controller or the location
     * history manager; any name it does not know, such as "nm", reads as off.
     */
    public boolean isSettingOn(String settingName) {
        if ("c_scr".equals(settingName)) {
            return AppPrefs.isScreenOff();
        } else if ("c_bck".equals(settingName)) {
            return AppPrefs.canAutoUpload();
        } else if ("c_lm".equals(settingName)) {
            return CameraController.isDetectionOn();
        } else if ("c_lmm".equals(settingName)) {
            return CameraController.isMotionDetectionOn();
        } else if ("c_lms".equals(settingName)) {
            return CameraController.isSoundDetectionOn();
        } else if ("c_alt".equals(settingName)) {
            return AppPrefs.isAlarmMode();
        } else if ("c_mut".equals(settingName)) {
            return AppPrefs.isMuteNotif();
        } else if ("c_ado".equals(settingName)) {
            return AppPrefs.isAudioOnly();
        } else if ("c_prt".equals(settingName)) {
            return AppPrefs.isPrivateMode();
        } else if ("c_loc".equals(settingName)) {
            return LocationHistoryManager.getInstance().isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns a query string containing all status parameters.
     */
    public String toQueryString() {
        StringBuilder statusParams = new StringBuilder();
        for (String k : getParamKeys()) {
            // Values are written as stored, without encoding, and init splits on '&' and the first
            // '=', so only values free of '&' read back unchanged.
            String p = "&" + k + "=" + params.get(k);
            statusParams.append(p);
        }
        // The fixed fields follow the sorted params. With one param nm=Tv, plan 2, battery 80 and
        // the other fields at their defaults, the string begins
        // "&nm=Tv&pln=2&rcr_pln=0&battery=80&network=-1&version=0&location=1". The flavor value
        // written here is constant, not deviceToken.
        return statusParams.append("&pln=" + Integer.toString(plan))
                .append("&rcr_pln=" + Integer.toString(recordingPlan))
                .append("&battery=" + Integer.toString(battery))
                .append("&network=" + Integer.toString(network))
                .append("&version=" + Integer.toString(version))
                .append("&location=" + Integer.toString(location))
                .append("&flavor=tvGlobal")
                .toString();
    }

    /**
     * Applies a setting locally.
     * @return error code ("np_d", "np_md", "np_sd", "np_lh") when a required permission is missing, null - success
     */
    public String applySetting(String param) {
        // Split without a limit: "c_scr=1" gives ["c_scr","1"]. "c_scr" and "c_scr=" both give one
        // element, because trailing empty strings are dropped, so they return null with no change
        // and no event.
        String[] p = param.split("=");
        if (p.length < 2) {
            return null;
        }

        String settingName = p[0];
        boolean settingOn = StringUtils.parseBoolean(p[1]);
        String errorCode = null;

        if ("c_scr".equals(settingName)) {
            AppPrefs.setScreenOff(settingOn);
        } else if ("c_bck".equals(settingName)) {
            AppPrefs.applyAutoUpload(settingOn);
        } else if ("c_lm".equals(settingName)) {
            // Only turning a mode on needs media permissions, and turning it off always goes
            // through. When the check fails, the dialog is shown and the code returned instead of
            // changing camera state.
            if (!PermissionManager.hasMediaPermissions() && settingOn) {
                Navigator.showPermissionDialog();
                errorCode = "np_d";
            } else {
                cameraManager.setDetection(settingOn);
            }
        } else if ("c_lmm".equals(settingName)) {
            if (!PermissionManager.hasMediaPermissions() && settingOn) {
                Navigator.showPermissionDialog();
                errorCode = "np_md";
            } else {
                cameraManager.setMotionDetection(settingOn);
            }
        } else if ("c_lms".equals(settingName)) {
            if (!PermissionManager.hasMediaPermissions() && settingOn) {
                Navigator.showPermissionDialog();
                errorCode = "np_sd";
            } else {
                cameraManager.setSoundDetection(settingOn);
            }
        } else if ("c_alt".equals(settingName)) {
            AppPrefs.setAlarmMode(settingOn);
        } else if ("c_mut".equals(settingName)) {
            AppPrefs.setMuteNotifications(settingOn);
        } else if ("c_ado".equals(settingName)) {
            AppPrefs.setAudioOnly(settingOn);
        } else if ("c_loc".equals(settingName)) {
            // Location history follows the same rule with location permissions.
            if (!PermissionManager.hasLocationPermissions() && settingOn) {
                Navigator.showPermissionDialog();
                errorCode = "np_lh";
            } else {
                if (settingOn) {
                    LocationHistoryManager.getInstance().startLocationHistory();
                } else {
                    LocationHistoryManager.getInstance().stopLocationHistory();
                }
            }
        }

        // Posted for every call that sets no error code, including names that match no branch,
        // such as c_prt; a refused permission posts nothing.
        if (errorCode == null) {
            EventBus.post(new SettingEvent(param));
        }

        return errorCode;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setFreeStorage(int freeStorage) {
        this.freeStorage = freeStorage;
    }

    public void setServerUrl(String serverUrl) { }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public void setRecordingPlan(int plan) {
        recordingPlan = plan;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Overwrites the settingKeys params and the network, battery, version and location fields from
     * live state. Other params, freeStorage and deviceToken keep their values, and on lite builds
     * so do both plans.
     */
    public void refresh() {
        // Status parameters
        for (String s : settingKeys) {
            params.put(s, StringUtils.booleanToString(isSettingOn(s)));
        }

        if (!DeviceFeatures.isLiteBuild()) {
            setPlan(PurchaseManager.getInstance().getTier());
            setRecordingPlan(PurchaseManager.getInstance().getRecurlyTier());
        }
        setNetwork(NetworkMonitor.getNetworkType());
        setBattery(BatteryUtils.getBatteryLevel(TrackViewApp.getInstance()));
        setVersion(TrackViewApp.getVersionCode());
        setLocation(MapUtils.getLocationState(TrackViewApp.getInstance()));
    }
}
