// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not
// served). There is no remote service: a fetch succeeds at once and brings nothing new, so the
// values served are the defaults the app set. A test may put fetched values with setFetchedValue;
// activate() makes them current.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** True when fetched values were made current. */
    public synchronized Task<Boolean> activate() {
        boolean changed = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        return Tasks.forResult(changed);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        return activate();
    }

    private synchronized Object value(String key) {
        if (active.containsKey(key))
            return active.get(key);
        return defaults.get(key);
    }

    public String getString(String key) {
        Object v = value(key);
        return v == null ? "" : String.valueOf(v);
    }

    public boolean getBoolean(String key) {
        Object v = value(key);
        if (v instanceof Boolean)
            return (Boolean) v;
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public long getLong(String key) {
        Object v = value(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        Object v = value(key);
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stand-in only: forgets fetched and active values (a fresh install). */
    public synchronized void reset() {
        active.clear();
        fetched.clear();
    }

    /** Stand-in only: a value the next fetch brings (a test's remote setting). */
    public synchronized void setFetchedValue(String key, Object value) {
        fetched.put(key, value);
    }
}
