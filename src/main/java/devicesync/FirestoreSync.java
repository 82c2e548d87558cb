package devicesync;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.miladex.base.AppPrefs;
import com.miladex.geofencing.GeofenceManager;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.VieApplication;
import com.miladex.main.devices.Device;
import com.miladex.remote.DeviceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.navigation.Logger;
import events.EventBus;

/**
 * The account's device documents in Cloud Firestore: collection "accounts/<email>/devices", one
 * document per device (id = its device key) with its dname, os code, display name, reported
 * status (battery, network, location, c_lmm, c_lms), places, feature list and a logout mark.
 * This device writes its own document; the others are read through a snapshot listener that runs
 * while the app is in the foreground.
 */
public class FirestoreSync {

    /** The device documents changed. */
    public static class RefreshEvent {
    }

    private static FirestoreSync instance;

    private ListenerRegistration registration;
    /** Other devices' documents by dname, from the last snapshot. */
    private final Map<String, DocumentSnapshot> docs = new LinkedHashMap<>();
    /** Cloud-only devices the device list added (DeviceAdapter). */
    private final Map<String, Device> cachedDevices = new LinkedHashMap<>();
    private boolean uploadPending;
    /** This device's places as it last wrote or synced them. */
    private String lastOwnPlaces;

    public static synchronized FirestoreSync getInstance() {
        if (instance == null)
            instance = new FirestoreSync();
        return instance;
    }

    CollectionReference devices() {
        return FirebaseFirestore.getInstance().collection("accounts/" + AppPrefs.getLastEmail() + "/devices");
    }

    /** Signed in to an account. */
    public boolean isReady() {
        String email = AppPrefs.getLastEmail();
        return email != null && !email.isEmpty();
    }

    public void attachListenerIfReady() {
        if (!isReady() || registration != null)
            return;
        registration = devices().addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null || value == null) {
                    Logger.info("Firestore listener error %s", String.valueOf(error));
                    return;
                }
                onSnapshot(value);
            }
        });
    }

    public void removeListenerIfReady() {
        if (registration != null) {
            registration.remove();
            registration = null;
        }
    }

    void onSnapshot(QuerySnapshot value) {
        String selfKey = DeviceFeatures.getDeviceKey();
        String ownPlaces = null;
        synchronized (this) {
            docs.clear();
            for (DocumentSnapshot doc : value) {
                if (doc.getId().equals(selfKey)) {
                    ownPlaces = doc.getString("places");
                    continue;
                }
                String dname = doc.getString("dname");
                if (dname != null)
                    docs.put(dname, doc);
            }
        }
        // This device's places changed in the cloud (another device of the account edited them):
        // the geofences follow. Its own writes (lastOwnPlaces) do not count.
        boolean placesChanged;
        synchronized (this) {
            placesChanged = ownPlaces != null && !ownPlaces.equals(lastOwnPlaces);
            if (placesChanged)
                lastOwnPlaces = ownPlaces;
        }
        if (placesChanged)
            GeofenceManager.getInstance().syncFromCloud(true);
        EventBus.post(new RefreshEvent());
    }

    /** Reads the documents again and writes this device's own. */
    public void sync() {
        if (!isReady())
            return;
        uploadOwnDoc();
        onSnapshot(devices().get().getResult());
    }

    // ---- documents of other devices ----

    public synchronized Iterable<DocumentSnapshot> getDevices() {
        return new ArrayList<>(docs.values());
    }

    public synchronized DocumentSnapshot getDeviceByDname(String dname) {
        return dname == null ? null : docs.get(dname);
    }

    /** A document the device left behind when it signed out. */
    public boolean isLogoutDoc(DocumentSnapshot doc) {
        return getDocBoolean(doc, "logout");
    }

    /** The number, or -1 when the document or field is missing. */
    public Long getDocLong(DocumentSnapshot doc, String field) {
        Long v = doc == null ? null : doc.getLong(field);
        return v == null ? -1L : v;
    }

    public boolean getDocBoolean(DocumentSnapshot doc, String field) {
        Boolean v = doc == null ? null : doc.getBoolean(field);
        return v != null && v;
    }

    public String getDocFieldByDname(String dname, String field) {
        DocumentSnapshot doc = getDeviceByDname(dname);
        return doc == null ? null : doc.getString(field);
    }

    /** The device can take place alerts (its document lists the "fence" feature). */
    public boolean isFenceEnabled(String dname) {
        return hasFeature(dname, "fence");
    }

    /** The device's document lists the feature (field "features", comma separated). */
    public boolean hasFeature(String dname, String feature) {
        String features = getDocFieldByDname(dname, "features");
        if (features == null)
            return false;
        for (String f : features.split(","))
            if (f.trim().equals(feature))
                return true;
        return false;
    }

    public synchronized void clearDeviceCache() {
        cachedDevices.clear();
    }

    public synchronized void addDevice(Device device) {
        cachedDevices.put(device.model, device);
    }

    public synchronized List<Device> getCachedDevices() {
        return new ArrayList<>(cachedDevices.values());
    }

    /** A device's document is gone (the push service said so): forget it. */
    public void onDocDeleted(String deviceId) {
        synchronized (this) {
            String found = null;
            for (Map.Entry<String, DocumentSnapshot> e : docs.entrySet())
                if (e.getValue().getId().equals(deviceId))
                    found = e.getKey();
            if (found != null) {
                docs.remove(found);
                cachedDevices.remove(found);
            }
        }
        EventBus.post(new RefreshEvent());
    }

    /** Deletes a device's document (its push token is no longer registered). */
    public void deleteDevice(String deviceId) {
        if (!isReady() || deviceId == null)
            return;
        devices().document(deviceId).delete();
        onDocDeleted(deviceId);
    }

    /** A "signaling::" push: another device changed its document. */
    public void handleSignal(String msg) {
        Logger.info("Firestore signal %s", msg);
        if (!isReady())
            return;
        onSnapshot(devices().get().getResult());
    }

    // ---- this device's document ----

    /** Writes this device's document: its names and its current status. */
    public void uploadOwnDoc() {
        if (!isReady())
            return;
        Map<String, Object> fields = new HashMap<>();
        fields.put("dname", VieApplication.getSelfDname());
        fields.put("os", "a");
        fields.put("device", AppSession.getDeviceType().toString());
        fields.put("logout", false);
        fields.put("time", System.currentTimeMillis());
        try {
            DeviceStatus status = new DeviceStatus();
            status.refresh();
            fields.put("battery", (long) status.getBattery());
            fields.put("network", (long) status.getNetwork());
            fields.put("location", (long) status.getLocation());
            fields.put("c_lmm", AppSession.getInstance().getFlag("c_lmm"));
            fields.put("c_lms", AppSession.getInstance().getFlag("c_lms"));
        } catch (RuntimeException e) {
            Logger.info("status for Firestore failed: %s", e.toString());
        }
        uploadPending = !devices().document(DeviceFeatures.getDeviceKey())
                .set(fields, SetOptions.merge()).isSuccessful();
    }

    /** Writes this device's document again if the last write failed. */
    public void retryUpload() {
        if (uploadPending)
            uploadOwnDoc();
    }

    public void updatePlaces(String data) {
        if (!isReady())
            return;
        synchronized (this) {
            lastOwnPlaces = data;
        }
        Map<String, Object> m = new HashMap<>();
        m.put("places", data);
        devices().document(DeviceFeatures.getDeviceKey()).set(m, SetOptions.merge());
    }

    public void updatePlacesByDname(String dname, String data) {
        DocumentSnapshot doc = getDeviceByDname(dname);
        if (doc == null)
            return;
        Map<String, Object> m = new HashMap<>();
        m.put("places", data);
        devices().document(doc.getId()).set(m, SetOptions.merge());
    }

    public String getPlacesByDname(String dname) {
        return getDocFieldByDname(dname, "places");
    }

    public String getOwnPlaces() {
        if (!isReady())
            return null;
        return devices().document(DeviceFeatures.getDeviceKey()).get().getResult().getString("places");
    }

    /** Marks this device's document as signed out and stops listening. */
    public void signOut() {
        if (isReady()) {
            Map<String, Object> m = new HashMap<>();
            m.put("logout", true);
            devices().document(DeviceFeatures.getDeviceKey()).set(m, SetOptions.merge());
        }
        removeListenerIfReady();
        synchronized (this) {
            docs.clear();
            cachedDevices.clear();
        }
    }
}
