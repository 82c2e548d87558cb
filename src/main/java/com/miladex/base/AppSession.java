package com.miladex.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.miladex.main.devices.Device;
import com.miladex.remote.DeviceStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.navigation.Logger;
import events.EventBus;

/**
 * What the signed-in session knows about the account: the user, this device, the account's
 * other devices (the roster) with their names, presence and reported status, the account
 * preferences the server sends, and the network type this device reports.
 *
 * A jid is "username@domain/dname"; a dname is a device name whose last character codes its
 * operating system (see {@link ModeCodes}).
 */
public class AppSession {

    /** The roster was replaced or a device joined or left it. */
    public static class RosterChangedEvent {
    }

    /** A device came online or went offline. */
    public static class DevicePresenceEvent {
        public final String jid;
        public final boolean available;

        public DevicePresenceEvent(String jid, boolean available) {
            this.jid = jid;
            this.available = available;
        }
    }

    /** A device reported a new status. */
    public static class DeviceStatusEvent {
        public final String jid;

        public DeviceStatusEvent(String jid) {
            this.jid = jid;
        }
    }

    /** The other side refused access (a call or a command) to this account. */
    public static class AccessNotPermittedEvent {
        public final String jid;

        public AccessNotPermittedEvent(String jid) {
            this.jid = jid;
        }
    }

    /** The signed-in user. */
    public static class User {
        public String username;
        public String email;
        public String jid;
        public String firstName;
        public String lastName;
    }

    private static AppSession instance;

    private static String ipCountry;

    private User currentUser;
    private Device selfDevice;
    /** Every device of the account except this one, by jid. */
    private final Map<String, Device> roster = new LinkedHashMap<>();
    private final Map<String, String> dnames = new HashMap<>();
    private final Map<String, DeviceStatus> statuses = new HashMap<>();
    private final Map<String, String> preferences = new HashMap<>();
    private final Map<String, Boolean> flags = new HashMap<>();
    private final Set<String> loggingOut = new HashSet<>();
    private final Set<String> removed = new HashSet<>();
    private final Set<String> backgroundCalls = new HashSet<>();
    private int networkType = -1;

    public static synchronized AppSession getInstance() {
        if (instance == null)
            instance = new AppSession();
        return instance;
    }

    /** Forgets everything about the account (logout). */
    public synchronized void reset() {
        currentUser = null;
        selfDevice = null;
        roster.clear();
        dnames.clear();
        statuses.clear();
        preferences.clear();
        flags.clear();
        loggingOut.clear();
        removed.clear();
        backgroundCalls.clear();
    }

    // ---- user and this device ----

    public synchronized User getCurrentUser() {
        return currentUser;
    }

    public synchronized void setCurrentUser(User user) {
        currentUser = user;
    }

    /** This device as a roster entry (null before the first sign-in). */
    public synchronized Device getSelfDevice() {
        return selfDevice;
    }

    public synchronized void setSelfDevice(Device device) {
        selfDevice = device;
        if (device != null && device.jid != null)
            dnames.put(device.jid, device.model);
    }

    /** What kind of device this is, shown under its name. */
    public static CharSequence getDeviceType() {
        String kind;
        if (DeviceFeatures.isTvDevice())
            kind = "TV";
        else if (DeviceFeatures.isTabletLayout())
            kind = "Tablet";
        else
            kind = "Phone";
        return "Android " + kind + " (" + Build.MODEL + ")";
    }

    // ---- roster ----

    public synchronized Map<String, Device> getRoster() {
        return new LinkedHashMap<>(roster);
    }

    /** The online devices of the account, by jid. */
    public synchronized Map<String, Device> getDevices() {
        Map<String, Device> online = new LinkedHashMap<>();
        for (Map.Entry<String, Device> e : roster.entrySet()) {
            if (e.getValue().isOnline())
                online.put(e.getKey(), e.getValue());
        }
        return online;
    }

    public synchronized Collection<String> getRosterDnames() {
        Set<String> names = new HashSet<>();
        for (Device d : roster.values())
            names.add(d.model);
        return names;
    }

    public synchronized Device getContact(String jid) {
        if (jid == null)
            return null;
        return roster.get(jid);
    }

    /**
     * Replaces the roster with the devices of a server answer: a JSON array of
     * {jid, dname, name, status ("Online"/"Offline"), type, device_id, status_params}.
     * Entries for this device's own jid become the self device.
     */
    public void setRoster(JSONArray devices, String selfJid) {
        synchronized (this) {
            roster.clear();
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject o = devices.optJSONObject(i);
                if (o == null)
                    continue;
                Device d = deviceFromJson(o);
                dnames.put(d.jid, d.model);
                String params = o.optString("status_params", null);
                if (params != null)
                    statuses.put(d.jid, new DeviceStatus(params));
                if (d.jid.equals(selfJid))
                    selfDevice = d;
                else
                    roster.put(d.jid, d);
            }
        }
        EventBus.post(new RosterChangedEvent());
    }

    static Device deviceFromJson(JSONObject o) {
        Device d = new Device();
        d.jid = o.optString("jid");
        d.model = o.optString("dname");
        d.name = o.optString("name");
        d.type = o.optInt("type", ModeCodes.modeFromCode(o.optString("os")));
        d.deviceId = o.optString("device_id", "");
        d.status = "Online".equals(o.optString("status")) ? 0 : 1;
        return d;
    }

    /** A device came online or went offline. */
    public void setPresence(String jid, boolean available) {
        synchronized (this) {
            Device d = roster.get(jid);
            if (d != null)
                d.status = available ? 0 : 1;
            if (available)
                loggingOut.remove(jid);
        }
        EventBus.post(new DevicePresenceEvent(jid, available));
    }

    /** Asks the session for a fresh roster. */
    public void refreshRoster(String reason) {
        Logger.info("refreshRoster %s", reason);
        TrackViewApp app = TrackViewApp.getInstance();
        if (app instanceof VieApplication)
            ((VieApplication) app).requestRoster(reason);
    }

    // ---- names ----

    /** The jid a device of this account with this dname has. */
    public static String jidForDname(String dname) {
        return VieApplication.getCurrentJid() + "/" + dname;
    }

    public synchronized String getDname(String jid) {
        String dname = dnames.get(jid);
        if (dname == null && jid != null && jid.contains("/"))
            dname = jid.substring(jid.indexOf('/') + 1);
        return dname;
    }

    public synchronized void putDname(String jid, String dname) {
        dnames.put(jid, dname);
    }

    /** The name the device's user gave it (its status "nm" parameter), or "" when none. */
    public synchronized String getDisplayName(String jid) {
        DeviceStatus status = statuses.get(jid);
        String name = status == null ? null : status.getParam("nm");
        return name == null ? "" : name;
    }

    // ---- status ----

    /** Never null: a device that has reported nothing has an empty status. */
    public synchronized DeviceStatus getDeviceStatus(String jid) {
        DeviceStatus status = statuses.get(jid);
        if (status == null) {
            status = new DeviceStatus();
            statuses.put(jid, status);
        }
        return status;
    }

    public void setDeviceStatus(String jid, DeviceStatus status) {
        synchronized (this) {
            statuses.put(jid, status);
        }
        EventBus.post(new DeviceStatusEvent(jid));
    }

    public synchronized boolean isLoggingOut(String jid) {
        return loggingOut.contains(jid);
    }

    public synchronized void setLoggingOut(String jid, boolean on) {
        if (on)
            loggingOut.add(jid);
        else
            loggingOut.remove(jid);
    }

    public synchronized boolean isRemoved(String jid) {
        return removed.contains(jid);
    }

    public synchronized void setRemoved(String jid) {
        removed.add(jid);
    }

    /** The call to this device runs in the background (its screen stays off). */
    public synchronized boolean isBackgroundCall(String jid) {
        return backgroundCalls.contains(jid);
    }

    public synchronized void setBackgroundCall(String jid, boolean on) {
        if (on)
            backgroundCalls.add(jid);
        else
            backgroundCalls.remove(jid);
    }

    // ---- account preferences and flags ----

    /** An account preference the server sent with the sign-in answer; null when absent. */
    public synchronized String getPreference(String key) {
        return preferences.get(key);
    }

    public synchronized void setPreferences(JSONObject prefs) {
        preferences.clear();
        if (prefs == null)
            return;
        for (java.util.Iterator<String> it = prefs.keys(); it.hasNext(); ) {
            String k = it.next();
            preferences.put(k, prefs.optString(k));
        }
    }

    /** A setting flag of this device (c_lmm, c_lms ...), reported with its status. */
    public synchronized void setFlag(String key, boolean on) {
        flags.put(key, on);
    }

    public synchronized boolean getFlag(String key) {
        Boolean on = flags.get(key);
        return on != null && on;
    }

    // ---- network and country ----

    public synchronized void setNetworkType(int type) {
        networkType = type;
    }

    public synchronized int getNetworkType() {
        return networkType;
    }

    /** The SIM's country, or else the one the server saw the address in; upper case or null. */
    public static String getCountryCode() {
        TrackViewApp app = TrackViewApp.getInstance();
        String sim = app == null ? null : getSimCountry(app);
        if (sim != null && !sim.isEmpty())
            return sim;
        return getIpCountry();
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (iso == null || iso.isEmpty())
            return null;
        return iso.toUpperCase(Locale.US);
    }

    public static String getIpCountry() {
        return ipCountry;
    }

    public static void setIpCountry(String country) {
        ipCountry = (country == null || country.isEmpty()) ? null : country.toUpperCase(Locale.US);
    }
}
