/*
 * Persists two pairs of string maps as JSON text in one private preferences file, one key per map.
 * Each load parses its own key and hands back a map the caller may change, and save or
 * saveSecondary writes a count map and a time map back together in a single edit. Counts and times
 * are held as strings, so callers convert them on the way in and out.
 */
package com.miladex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miladex.base.TrackViewApp;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the usage counters' maps (name to count, name to last time) in shared preferences as
 * JSON. The primary pair belongs to PrefUsageCounter, the secondary pair to SecondaryUsageCounter.
 * Every load returns a new mutable map; a missing or unreadable entry gives an empty one.
 */
class UsageStore {
    private static final String PREFS_NAME = "usage_counters";
    private static final String KEY_COUNTS = "counts";
    private static final String KEY_TIMES = "times";
    private static final String KEY_SECONDARY_COUNTS = "secondary_counts";
    private static final String KEY_SECONDARY_TIMES = "secondary_times";

    private static final Gson gson = new Gson();
    /**
     * The TypeToken keeps the generic type, so Gson builds a HashMap<String, String> and every
     * value stays a string rather than being read as a number.
     */
    private static final Type MAP_TYPE = new TypeToken<HashMap<String, String>>() {}.getType();

    private UsageStore() {
    }

    /**
     * The preferences are looked up on every call and never cached, so TrackViewApp.getInstance()
     * must already be set before any load or save.
     */
    private static SharedPreferences prefs() {
        return TrackViewApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All three failure paths end in a new empty HashMap: no stored key skips parsing, malformed
     * JSON throws a RuntimeException that is swallowed, and a stored JSON null makes fromJson
     * return null.
     */
    private static Map<String, String> load(String key) {
        String json = prefs().getString(key, null);
        Map<String, String> map = null;
        if (json != null) {
            try {
                map = gson.fromJson(json, MAP_TYPE);
            } catch (RuntimeException e) {
                map = null;
            }
        }
        return map == null ? new HashMap<String, String>() : map;
    }

    static Map<String, String> loadCounts() {
        return load(KEY_COUNTS);
    }

    static Map<String, String> loadTimes() {
        return load(KEY_TIMES);
    }

    static Map<String, String> loadSecondaryCounts() {
        return load(KEY_SECONDARY_COUNTS);
    }

    static Map<String, String> loadSecondaryTimes() {
        return load(KEY_SECONDARY_TIMES);
    }

    /**
     * Both maps go through one editor so the counts and times are stored together; apply updates
     * the in-memory preferences at once and writes to disk in the background.
     */
    static void save(Map<String, String> counts, Map<String, String> times) {
        prefs().edit()
                .putString(KEY_COUNTS, gson.toJson(counts))
                .putString(KEY_TIMES, gson.toJson(times))
                .apply();
    }

    /**
     * Writes only the secondary keys, so the primary pair stays as it was.
     */
    static void saveSecondary(Map<String, String> counts, Map<String, String> times) {
        prefs().edit()
                .putString(KEY_SECONDARY_COUNTS, gson.toJson(counts))
                .putString(KEY_SECONDARY_TIMES, gson.toJson(times))
                .apply();
    }
}
