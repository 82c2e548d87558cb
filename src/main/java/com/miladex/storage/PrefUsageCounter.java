/*
 * Lazily created single instance of UsageCounter backed by UsageStore's primary count and time
 * maps. Both maps are loaded once, when the instance is created, and are held as name-to-string
 * entries. Every increment or remove writes both maps back through UsageStore.save.
 */
package com.miladex.storage;

import java.util.Map;

public class PrefUsageCounter implements UsageCounter {
    private static PrefUsageCounter instance = null;
    private Map<String, String> counts, times;

    private PrefUsageCounter() {
        load();
    }

    public static PrefUsageCounter getInstance() {
        if (instance == null) {
            instance = new PrefUsageCounter();
        }
        return instance;
    }

    private void load() {
        counts = UsageStore.loadCounts();
        times = UsageStore.loadTimes();
    }

    @Override
    public int getCount(String name) {
        // A name with no entry counts as 0. The stored text is parsed on each call.
        return counts.containsKey(name) ? Integer.valueOf(counts.get(name)) : 0;
    }

    @Override
    public void increment(String name) {
        // For example, a stored "4" becomes "5", and the current time in milliseconds becomes the
        // name's last-use time.
        int usageCount = getCount(name) + 1;
        counts.put(name, Integer.toString(usageCount));
        times.put(name, Long.toString(System.currentTimeMillis()));
        UsageStore.save(counts, times);
    }

    @Override
    public long getLastTime(String name) {
        // A name never incremented, or one that was removed, returns 0.
        return times.containsKey(name) ? Long.valueOf(times.get(name)) : 0;
    }

    /**
     * Both entries are dropped and saved, so getCount and getLastTime return 0 afterwards.
     */
    public void remove(String name) {
        counts.remove(name);
        times.remove(name);
        UsageStore.save(counts, times);
    }

}
