package com.miladex.remote;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.miladex.base.CallCommand;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.map.MapUtils;
import com.miladex.permission.PermissionManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.navigation.Logger;
import events.EventBus;
import events.LocationReceivedEvent;
import events.RemoteLocationDisabledEvent;

/**
 * The location and remote-settings commands between the account's devices.
 * <p>
 * Watched side: "requestlocation" makes this device send its location ("location\nprovider:lat,lng")
 * to the asker now and on every fix until "unrequestlocation"; with location off it answers
 * "locationdisabled", without location permission "np_l". "setting\nc_xxx=0|1" applies a setting
 * (DeviceStatus.applySetting), answers a missing permission with its np_* code, and reports this
 * device's new status to the account, which passes it on ("status\n&lt;query string&gt;").
 * <p>
 * Watching side: "location" posts LocationReceivedEvent, "locationdisabled" posts
 * RemoteLocationDisabledEvent and an np_* code posts NoPromptEvent.
 */
public class RemoteCommands {
    /** How often and after how much movement location fixes are sent to watchers. */
    static final long MIN_TIME_MS = 5000;

    private static final Set<String> watchers = new LinkedHashSet<>();

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sendLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Handles a command from another device; false when it is not one of these. */
    public static boolean handle(String from, String name, String arg) {
        if ("requestlocation".equals(name)) {
            onRequestLocation(from);
            return true;
        } else if ("unrequestlocation".equals(name)) {
            stopWatching(from);
            return true;
        } else if ("setting".equals(name)) {
            onSetting(from, arg);
            return true;
        } else if ("location".equals(name)) {
            EventBus.post(new LocationReceivedEvent(from, arg));
            return true;
        } else if ("locationdisabled".equals(name)) {
            EventBus.post(new RemoteLocationDisabledEvent(from));
            return true;
        } else if (PermissionManager.isNoPromptType(name)) {
            PermissionManager.postNoPromptEvent(name);
            return true;
        }
        return false;
    }

    /** "provider:latitude,longitude", as the map screen reads it. */
    public static String formatLocation(Location location) {
        return String.format(Locale.US, "%s:%.7f,%.7f", location.getProvider(), location.getLatitude(),
                location.getLongitude());
    }

    private static LocationManager locationManager() {
        return (LocationManager) TrackViewApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    static void onRequestLocation(String from) {
        if (MapUtils.getLocationMode(TrackViewApp.getInstance()) == Settings.Secure.LOCATION_MODE_OFF) {
            CallCommand.send(from, "locationdisabled");
            return;
        }
        if (!PermissionManager.hasFineLocation()) {
            CallCommand.send(from, "np_l");
            return;
        }
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                CallCommand.send(from, "location\n" + formatLocation(last));
            }
            boolean first;
            synchronized (watchers) {
                first = watchers.isEmpty();
                watchers.add(from);
            }
            if (first) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (lm.getAllProviders().contains(provider)) {
                        lm.requestLocationUpdates(provider, MIN_TIME_MS, 0f, listener, Looper.getMainLooper());
                    }
                }
            }
        } catch (SecurityException e) {
            Logger.error("requestlocation: %s", e.toString());
            CallCommand.send(from, "np_l");
        }
    }

    static void stopWatching(String from) {
        boolean last;
        synchronized (watchers) {
            last = watchers.remove(from) && watchers.isEmpty();
        }
        if (last) {
            LocationManager lm = locationManager();
            if (lm != null) {
                lm.removeUpdates(listener);
            }
        }
    }

    static void sendLocation(Location location) {
        String[] to;
        synchronized (watchers) {
            to = watchers.toArray(new String[0]);
        }
        for (String jid : to) {
            CallCommand.send(jid, "location\n" + formatLocation(location));
        }
    }

    static void onSetting(String from, String param) {
        if (param == null) {
            return;
        }
        String error = new DeviceStatus().applySetting(param);
        if (error != null) {
            CallCommand.send(from, error);
        }
        // The new status goes to the account (the server passes it on to the other devices).
        VieApplication app = VieApplication.get();
        if (app != null) {
            app.scheduleMonitorCheck();
        }
    }
}
