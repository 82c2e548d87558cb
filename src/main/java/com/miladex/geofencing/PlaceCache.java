/*
 * Caches the places of one device at a time, identified by its model string, as a list plus an
 * id-keyed map. addPlace, updatePlace and removePlace reload first if the cached device differs.
 * They then edit the map, rebuild the list from it and write it, encoded with StringHasher, to
 * FirestoreSync: as the user's own places, or under the other device's model. For the user's own
 * device they also apply the geofence change in GeofenceManager and then hand it the new list.
 * clear drops the cached device, so the next call reloads.
 */
package com.miladex.geofencing;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.miladex.main.devices.Device;

import analytics.Analytics;

import devicesync.FirestoreSync;

import events.EventBus;
import events.PlaceChangedEvent;
import events.PlaceSelectEvent;
import events.PlaceUpdatedEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.navigation.StringHasher;

public class PlaceCache {
    /**
     * The cache is keyed only by device.model, so two devices with the same model string share one
     * entry.
     */
    private Device device;
    private ArrayList<PlaceInfo> places = new ArrayList<>();
    /**
     * Id-keyed view of places; edits change this map first, and savePlaces rebuilds places from
     * it.
     */
    private HashMap<String, PlaceInfo> placeMap = new HashMap<>();

    private static PlaceCache instance;

    public static PlaceCache getInstance() {
        if (instance == null) {
            instance = new PlaceCache();
        }
        return instance;
    }

    /**
     * A later place with a duplicate id overwrites the earlier one in the map, so the next save
     * drops the duplicate.
     */
    private void rebuildMap() {
        if (placeMap != null) {
            placeMap.clear();
        }
        if (places != null) {
            for (PlaceInfo place : places) {
                placeMap.put(place.getId(), place);
            }
        }
    }

    /**
     * The rebuilt list follows HashMap iteration order, not the order places were added. The
     * device argument is read only for another device's upload.
     */
    private void savePlaces(Device device, boolean isMe) {
        places = new ArrayList<>(placeMap.values());
        String data = new com.google.gson.Gson().toJson(places);
        data = StringHasher.encode(data, Analytics.KEY);
        if (isMe) {
            FirestoreSync.getInstance().updatePlaces(data);
        } else {
            FirestoreSync.getInstance().updatePlacesByDname(device.model, data);
        }
    }

    /**
     * put replaces any place with the same id, so adding an existing id acts as an edit; only the
     * event, the analytics tag and the geofence call differ.
     */
    public synchronized void addPlace(Device device, PlaceInfo place, boolean isMe) {
        if (this.device == null || !this.device.model.equals(device.model)) {
            loadPlaces(device, isMe);
        }
        placeMap.put(place.getId(), place);
        savePlaces(device, isMe);
        EventBus.post(new PlaceSelectEvent(place));
        if (isMe) {
            GeofenceManager.getInstance().addPlace(place);
            // Passes this cache's freshly built list, so both classes then hold the same list
            // object.
            GeofenceManager.getInstance().setPlaces(places);
        }
        Analytics.logEvent("PLACE_ADD", String.valueOf(isMe));
    }

    public synchronized void updatePlace(Device device, PlaceInfo place, boolean isMe) {
        if (this.device == null || !this.device.model.equals(device.model)) {
            loadPlaces(device, isMe);
        }
        placeMap.put(place.getId(), place);
        savePlaces(device, isMe);
        EventBus.post(new PlaceUpdatedEvent(place));
        if (isMe) {
            GeofenceManager.getInstance().updatePlace(place);
            GeofenceManager.getInstance().setPlaces(places);
        }
        Analytics.logEvent("PLACE_EDIT", String.valueOf(isMe));
    }

    /**
     * For the user's own device the list object is taken from GeofenceManager, not copied, so both
     * share it until the next save rebuilds it here. Another device's list comes from
     * FirestoreSync; an empty string or a parse failure gives an empty list.
     */
    public ArrayList<PlaceInfo> loadPlaces(Device device, boolean isMe) {
        if (this.device != null && this.device.model.equals(device.model)) {
            // The data is in the cache
            return places;
        }
        this.device = device;
        if (isMe) {
            places = GeofenceManager.getInstance().getPlaces();
            if (places == null) {
                // GeofenceManager.init has not loaded a list (no permission or plan yet).
                places = new ArrayList<>();
            }
        } else {
            String placesStr = FirestoreSync.getInstance().getPlacesByDname(device.model);
            if (TextUtils.isEmpty(placesStr)) {
                places = new ArrayList<>();
            } else {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type placeType = new TypeToken<List<PlaceInfo>>(){}.getType();
                    places = gson.fromJson(StringHasher.decode(
                                    placesStr, Analytics.KEY), placeType);
                } catch (Exception e) {
                    e.printStackTrace();
                    places = new ArrayList<>();
                }
            }
        }
        rebuildMap();
        return places;
    }

    /**
     * The collections are replaced rather than cleared, so a list returned earlier is left
     * untouched.
     */
    public synchronized void clear() {
        device = null;
        places = new ArrayList<>();
        placeMap = new HashMap<>();
    }

    /**
     * Removing an unknown id still saves and posts PlaceChangedEvent.
     */
    public synchronized void removePlace(Device device, PlaceInfo place, boolean isMe) {
        if (this.device == null || !this.device.model.equals(device.model)) {
            loadPlaces(device, isMe);
        }
        placeMap.remove(place.getId());
        savePlaces(device, isMe);
        EventBus.post(new PlaceChangedEvent());
        if (isMe) {
            GeofenceManager.getInstance().removePlace(place);
            GeofenceManager.getInstance().setPlaces(places);
        }
        Analytics.logEvent("PLACE_REMOVE", String.valueOf(isMe));
    }
}
