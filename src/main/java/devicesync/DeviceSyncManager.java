package devicesync;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.main.devices.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * What this device does with another one, written to its own device document ("state", "peer"),
 * and the features other devices list in theirs.
 */
public class DeviceSyncManager {
    private static DeviceSyncManager instance;

    private Device tracked;

    public static synchronized DeviceSyncManager getInstance() {
        if (instance == null)
            instance = new DeviceSyncManager();
        return instance;
    }

    /** The device this one is watching now. */
    public void trackDevice(Device device) {
        tracked = device;
    }

    public Device getTrackedDevice() {
        return tracked;
    }

    /** Records what this device does with the other ("video", or "" when done). */
    public void reportState(Device device, String state) {
        if (!FirestoreSync.getInstance().isReady())
            return;
        Map<String, Object> m = new HashMap<>();
        m.put("state", state);
        m.put("peer", device == null ? "" : device.model);
        FirebaseFirestore.getInstance()
                .collection("accounts/" + AppPrefs.getLastEmail() + "/devices")
                .document(DeviceFeatures.getDeviceKey()).set(m, SetOptions.merge());
    }

    public boolean hasFeature(String dname, String feature) {
        return FirestoreSync.getInstance().hasFeature(dname, feature);
    }
}
