/*
 * Keeps the device's own places registered as Play Services geofences and keeps that list in step
 * with local prefs and the cloud copy. init loads the encoded list from AppPrefs and registers it
 * in one batch. syncFromCloud merges a cloud list into it, adding and removing geofences for the
 * differences. PlaceCache edits arrive through addPlace, updatePlace or removePlace, followed by
 * setPlaces. Each add or remove completes asynchronously in handleResult, which posts error events
 * and, for retryable add failures, schedules reAddPlaces a minute later. addedPlaceIds records the
 * ids Play Services confirmed, so a retry resends only the rest.
 */
package com.miladex.geofencing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofencingRequest;
import com.google.gson.reflect.TypeToken;
import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.billing.PurchaseManager;
import com.miladex.permission.PermissionManager;

import devicesync.FirestoreSync;

import analytics.Analytics;

import events.ErrorMessageEvent;
import events.EventBus;
import events.PlaceDeletedEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.navigation.Logger;
import app.navigation.StringHasher;

public class GeofenceManager {

    /**
     * Created on first use by getInstance; GeofenceErrors also reaches it to pause on code 1000.
     */
    private static GeofenceManager instance;
    /**
     * Null until init or setPlaces assigns it. getPlaces hands out this same object, and
     * PlaceCache may hold it, so clearAll's in-place clear is visible to those holders.
     */
    private ArrayList<PlaceInfo> places;
    private GeofencingClient geofencingClient;
    private PendingIntent pendingIntent;
    /**
     * Set by pause and cleared by resume; isPaused reports it.
     */
    private boolean paused = false;
    /**
     * Ids whose add task reported success. Removals drop an id immediately instead of waiting for
     * the remove task to finish.
     */
    private ArrayList<String> addedPlaceIds = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the manager, so
     * retries run on that thread.
     */
    private Handler handler = new Handler();

    private GeofenceManager() {
        // Without the upgrade feature the client stays null; init and syncFromCloud return early
        // under the same check.
        if (!DeviceFeatures.isUpgradeAvailable()) return;
        geofencingClient = LocationServices.getGeofencingClient(TrackViewApp.getInstance());
    }

    public static GeofenceManager getInstance() {

        if (instance == null) {
            instance = new GeofenceManager();
        }

        return instance;
    }

    /**
     * Built once and cached, so every add and removeAllGeofences use one broadcast PendingIntent
     * aimed at GeofenceBroadcastReceiver. Removing by this intent therefore reaches every geofence
     * added here.
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(TrackViewApp.getInstance(), GeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(TrackViewApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private GeofencingRequest buildSingleRequest(Geofence geofence) {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // No initial trigger when the geofence is added.
        builder.setInitialTrigger(0);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofence(geofence);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Same as buildSingleRequest, but the whole list goes in one request, so a single completion
     * callback covers every geofence in it.
     */
    private GeofencingRequest buildBatchRequest(List<Geofence> geofences) {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // No initial trigger when the geofences are added.
        builder.setInitialTrigger(0);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofences);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Used for removals, which need no bookkeeping, so it only forwards to handleResult with an
     * empty name for the log.
     */
    private OnCompleteListener<Void> createResultListener(final boolean isAdd) {
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                handleResult(task, isAdd, "");
            }
        };
    }

    /**
     * addedPlaceIds is updated only when task.isSuccessful() is true for an add, and before handleResult
     * runs.
     */
    private OnCompleteListener<Void> createPlaceListener(final boolean isAdd, final PlaceInfo place) {
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful() && isAdd) {
                    markPlaceAdded(place);
                }
                handleResult(task, isAdd, place.getName());
            }
        };
    }

    /**
     * On a successful batch add, every place in the list passed in is marked added. The log label
     * is the list size, for example "list size 4".
     */
    private OnCompleteListener<Void> createListListener(final boolean isAdd, final List<PlaceInfo> places) {
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful() && isAdd) {
                    markPlacesAdded(places);
                }
                handleResult(task, isAdd, "list size " + places.size());
            }
        };
    }

    /**
     * On failure it logs, gets a message from GeofenceErrors (which may pause the manager), posts
     * that message as an ErrorMessageEvent, then decides on a retry. Codes 1000 to 1002 stop
     * there. Removals are never retried.
     */
    private void handleResult(Task<Void> task, boolean isAdd, String placeName) {
        if (!task.isSuccessful()) {
            Logger.e(isAdd ? "GeoFence Add " + placeName + " fail"
                    : "GeoFence remove " + placeName + " fail");
            String msg = GeofenceErrors.messageForException(task.getException(),
                    isAdd ? "PLACE_ADD" : "PLACE_REMOVE");
            EventBus.post(new ErrorMessageEvent(msg));
            if (task.getException() instanceof ApiException) {
                ApiException e = (ApiException) task.getException();
                int code = e.getStatusCode();
                // Geofence status codes that a retry will not resolve.
                if (code == 1000
                        || code == 1001
                        || code == 1002) {
                    return;
                }
            }
            // Only adds are retried, including adds that failed with a non-API exception.
            // Cancelling any queued retry before posting keeps at most one pending, so three
            // failures inside a minute give a single reAddPlaces call 60 s after the last.
            if (isAdd) {
                // Re-try one min later.
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 60000);
            }
        } else {
            Logger.e(isAdd ? "GeoFence Add " + placeName + " success"
                    : "GeoFence remove " + placeName + " success");
        }
    }

    /**
     * Posted by handleResult; runs reAddPlaces on the handler's thread.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            reAddPlaces();
        }
    };

    /**
     * If there are no places, everything is cleared. If some ids are confirmed, only the
     * unconfirmed places are resent, in one batch. If none are confirmed, the whole list is
     * resent. Example: places A, B, C with addedPlaceIds [A] sends B and C. If all are confirmed,
     * the filtered list is empty and addPlacesGeofence makes no call.
     */
    private void reAddPlaces() {
        Logger.d("GeoFence reAddPlace !!!");
        if (places == null || places.size() == 0) {
            clearAll();
        } else if (addedPlaceIds != null && addedPlaceIds.size() != 0) {
            ArrayList<PlaceInfo> placesToAdd = new ArrayList<>();
            for (PlaceInfo place : places) {
                if (!addedPlaceIds.contains(place.getId())) {
                    Logger.d("GeoFence Place Add " + place.getName());
                    placesToAdd.add(place);
                }
            }
            addPlacesGeofence(placesToAdd);
        } else {
            addPlacesGeofence(places);
        }
    }

    // 1 = enter, 2 = exit, 3 = enter and exit.
    private int getTransitionType(PlaceInfo place) {
        // Example: arrive and leave both true gives ENTER|EXIT (3); arrive only gives ENTER (1).
        // Both add paths skip places with neither flag before calling this.
        if (place.isArrive() && place.isLeave()) {
            return Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
        } else if (place.isArrive()) {
            return Geofence.GEOFENCE_TRANSITION_ENTER;
        } else if (place.isLeave()) {
            return Geofence.GEOFENCE_TRANSITION_EXIT;
        } else {
            return Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
        }
    }

    /**
     * Skips places with no id or with neither arrive nor leave set, so such a place is never
     * registered. The request ID is the place id, which is what removePlaceGeofence removes by and
     * what addedPlaceIds stores.
     */
    private void addPlaceGeofence(PlaceInfo place) {
        if (place == null || TextUtils.isEmpty(place.getId()))
            return;
        if (!place.isArrive() && !place.isLeave())
            return;

        Geofence geofence = new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(place.getId())

                // Set the circular region of this geofence.
                .setCircularRegion(place.getLat(), place.getLng(), place.getRadius())

                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transition.
                .setTransitionTypes(getTransitionType(place)).build();

        Logger.e("GeoFence Add " + place.getName());
        geofencingClient.addGeofences(buildSingleRequest(geofence), getPendingIntent())
                .addOnCompleteListener(createPlaceListener(true, place));
    }

    /**
     * Applies the same filters as addPlaceGeofence and sends all the resulting geofences as one
     * batch. If the list is null or empty, or filters down to nothing, no request is made and no
     * listener runs.
     */
    private void addPlacesGeofence(List<PlaceInfo> placeList) {
        if (placeList == null || placeList.size() == 0) return;

        ArrayList<Geofence> geofences = new ArrayList<>();
        for (PlaceInfo place : placeList) {
            if (place == null || TextUtils.isEmpty(place.getId()))
                continue;
            if (!place.isArrive() && !place.isLeave())
                continue;
            Geofence geofence = new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(place.getId())

                    // Set the circular region of this geofence.
                    .setCircularRegion(place.getLat(), place.getLng(), place.getRadius())

                    // The geofence never expires.
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition.
                    .setTransitionTypes(getTransitionType(place)).build();
            Logger.e("GeoFence Add " + place.getName());
            geofences.add(geofence);
        }
        if (geofences.size() == 0) return;
        geofencingClient.addGeofences(buildBatchRequest(geofences), getPendingIntent())
                .addOnCompleteListener(createListListener(true, placeList));
    }

    /**
     * The id leaves addedPlaceIds before the remove finishes, so if the place is still in places a
     * later retry treats it as unconfirmed. Removal is by request ID, the same id used when
     * adding.
     */
    private void removePlaceGeofence(PlaceInfo place) {
        if (place == null) return;
        List<String> placeToRemove = new ArrayList<>();
        placeToRemove.add(place.getId());
        Logger.e("GeoFence Remove " + place.getName());
        addedPlaceIds.removeAll(placeToRemove);
        geofencingClient.removeGeofences(placeToRemove).addOnCompleteListener(createResultListener(false));
    }

    /**
     * Keeps addedPlaceIds free of duplicates for single adds; the isEmpty test only skips the
     * contains scan.
     */
    private void markPlaceAdded(PlaceInfo place) {
        if (place == null) return;
        if (addedPlaceIds.isEmpty() || !addedPlaceIds.contains(place.getId()))
            addedPlaceIds.add(place.getId());
    }

    /**
     * An id is appended only if addedPlaceIds did not already hold it before this call.
     */
    private void markPlacesAdded(List<PlaceInfo> places) {
        if (places == null || places.isEmpty()) return;
        ArrayList<String> placeToMark = new ArrayList<>();
        for (PlaceInfo place : places) {
            if (!addedPlaceIds.contains(place.getId()))
                placeToMark.add(place.getId());
        }
        addedPlaceIds.addAll(placeToMark);
    }

    /**
     * Fallback lookup for when the in-memory list is empty. It decodes the stored string with
     * StringHasher under Analytics.KEY, parses it as a PlaceInfo list and scans for the id.
     * Returns null when nothing is stored, parsing fails, the list is empty or no id matches.
     */
    private String loadStoredPlaceName(String placeId) {
        String placeStr = AppPrefs.getPlaces();
        if (!TextUtils.isEmpty(placeStr)) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type placeType = new TypeToken<List<PlaceInfo>>(){}.getType();
                ArrayList<PlaceInfo> result = gson.fromJson(StringHasher.decode(
                        placeStr, Analytics.KEY), placeType);
                if (result == null || result.size() == 0)
                    return null;
                for (PlaceInfo place : result) {
                    if (place.getId().equals(placeId))
                        return place.getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Matching uses List.contains, so it depends on PlaceInfo.equals. An empty latest list clears
     * everything. An empty current list takes the new list and adds it as one batch. Otherwise
     * places only in the old list lose their geofence, places only in the new list are added one
     * by one, and shared places keep the old instance. Example: current [A, B] and latest [B, C]
     * removes A, adds C and leaves [B, C].
     */
    private void mergeData(ArrayList<PlaceInfo> latestPlaces) {
        Logger.d("mergeData !!!");
        if (latestPlaces == null || latestPlaces.size() == 0) {
            clearAll();
        } else if (places != null && places.size() != 0) {
            ArrayList<PlaceInfo> mergedList = new ArrayList<>();
            for (PlaceInfo place : places) {
                if (!latestPlaces.contains(place)) {
                    Logger.d("Place Remove " + place.getName());
                    removePlaceGeofence(place);
                } else {
                    mergedList.add(place);
                }
            }
            for (PlaceInfo place : latestPlaces) {
                if (!places.contains(place)) {
                    Logger.d("Place Add " + place.getName());
                    addPlaceGeofence(place);
                    mergedList.add(place);
                }
            }
            places = mergedList;
        } else {
            places = new ArrayList<>();
            places.addAll(latestPlaces);
            addPlacesGeofence(places);
        }
    }

    /**
     * Writes the list as JSON, encoded with StringHasher under Analytics.KEY, to AppPrefs; init
     * and loadStoredPlaceName read this same format back.
     */
    void savePlaces() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String data = gson.toJson(this.places);
        AppPrefs.setPlaces(StringHasher.encode(data, Analytics.KEY));
    }

    /**
     * Only sets the flag; geofences already registered stay in place.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resends every place in one batch, including ones already registered; a null list sends
     * nothing.
     */
    public void resume() {
        paused = false;
        addPlacesGeofence(places);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Stores the given list by reference and persists it, but registers nothing. PlaceCache calls
     * this right after addPlace, updatePlace or removePlace, so the geofence change and the saved
     * list match.
     */
    public void setPlaces(ArrayList<PlaceInfo> places) {
        this.places = places;
        savePlaces();
    }

    public void addPlace(PlaceInfo place) {
        addPlaceGeofence(place);
    }

    public void removePlace(PlaceInfo place) {
        removePlaceGeofence(place);
    }

    /**
     * Removes by the shared PendingIntent, so every geofence added here goes. addedPlaceIds is
     * left as it is; clearAll empties it.
     */
    public void removeAllGeofences() {
        Logger.e("GeoFence Remove All");
        geofencingClient.removeGeofences(getPendingIntent()).addOnCompleteListener(createResultListener(false));
    }

    /**
     * Dropping the id first means a successful re-add marks it again, and a failed one leaves it
     * unconfirmed for the retry. A place with at least one flag is registered again under the same
     * request ID; a place with neither is removed.
     */
    public void updatePlace(PlaceInfo place) {
        addedPlaceIds.remove(place.getId());
        if (place.isArrive() || place.isLeave()) {
            addPlaceGeofence(place);
        } else {
            removePlaceGeofence(place);
        }
    }

    /**
     * The lists are cleared in place rather than replaced, so anyone holding the list from
     * getPlaces sees it empty.
     */
    public void clearAll() {
        removeAllGeofences();
        if (places != null) places.clear();
        if (addedPlaceIds != null) addedPlaceIds.clear();
    }

    /**
     * A non-empty in-memory list decides: an id missing from it returns null without checking
     * prefs. Only a null or empty list falls back to the stored copy.
     */
    public String getPlaceName(String placeId) {
        if (places != null && places.size() != 0) {
            for (PlaceInfo place : places) {
                if (place.getId().equals(placeId))
                    return place.getName();
            }
            return null;
        } else {
            return loadStoredPlaceName(placeId);
        }
    }

    public ArrayList<PlaceInfo> getPlaces() {
        return places;
    }

    /**
     * The guards run in order. No upgrade feature or no fine-location permission just returns. A
     * tier below 3 also removes all geofences and clears the lists. Once places is non-empty,
     * later calls return before loading.
     */
    public void init() {
        Logger.e("GeoFence init !!!");
        if (!DeviceFeatures.isUpgradeAvailable()) {
            return;
        } else if (!PermissionManager.hasFineLocation()) {
            Logger.e("GeoFence init: has no location permission.");
            return;
        } else if (PurchaseManager.getInstance().getTier() < 3) {
            Logger.e("GeoFence init: Plan not support, close.");
            clearAll();
            return;
        }
        if (places != null && places.size() > 0) {
            // Don't initialize if we have places in cache.
            return;
        }
        String placeStr = AppPrefs.getPlaces();
        Logger.d("GeoFence init placeStr -->" + placeStr);
        if (TextUtils.isEmpty(placeStr)) {
            places = new ArrayList<>();
        } else {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type placeType = new TypeToken<List<PlaceInfo>>(){}.getType();
                places = gson.fromJson(StringHasher.decode(
                        placeStr, Analytics.KEY), placeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A parse failure leaves places as it was, and Gson can also yield null. Either way an
        // empty list is used, so the code below never sees null.
        if (places == null) {
            places = new ArrayList<>();
        }
        // Registration starts over: confirmations are cleared, then the whole list is sent as one
        // batch.
        addedPlaceIds.clear();
        addPlacesGeofence(places);
        Logger.e("GeoFence init place size -->" + places.size());
    }

    /**
     * With cloudUpdate true, it decodes the cloud copy of this device's places, merges it in
     * (adding and removing geofences) and persists the result. An empty or unreadable cloud string
     * leaves the result empty, which clears all geofences. In every case PlaceCache is emptied and
     * PlaceDeletedEvent is posted, so the next PlaceCache access reloads.
     */
    public void syncFromCloud(boolean cloudUpdate) {
        if (!DeviceFeatures.isUpgradeAvailable()) return;
        Logger.d("cloudUpdate !!!");
        if (cloudUpdate) {
            String placeStr = FirestoreSync.getInstance().getOwnPlaces();
            ArrayList<PlaceInfo> result = new ArrayList<>();
            if (!TextUtils.isEmpty(placeStr)) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type placeType = new TypeToken<List<PlaceInfo>>(){}.getType();
                    result = gson.fromJson(StringHasher.decode(
                            placeStr, Analytics.KEY), placeType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mergeData(result);
            savePlaces();
        }
        // Reset the place cache.
        PlaceCache.getInstance().clear();
        EventBus.post(new PlaceDeletedEvent());
    }
}
