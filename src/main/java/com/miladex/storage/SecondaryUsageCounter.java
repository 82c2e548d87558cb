/*
 * Same counter logic as PrefUsageCounter, but it reads and writes UsageStore's secondary count and
 * time maps. Its numbers are therefore kept separate from the primary counter's. It is a lazily
 * created single instance, loaded once when created, and saved through UsageStore.saveSecondary
 * after every change.
 */
package com.miladex.storage;

import java.util.Map;

public class SecondaryUsageCounter implements UsageCounter {
    private static SecondaryUsageCounter instance = null;
    private Map<String, String> counts, times;

    private SecondaryUsageCounter() {
        load();
    }

    public static SecondaryUsageCounter getInstance() {
        if (instance == null) {
            instance = new SecondaryUsageCounter();
        }
        return instance;
    }

    private void load() {
        counts = UsageStore.loadSecondaryCounts();
        times = UsageStore.loadSecondaryTimes();
    }

    @Override
    public int getCount(String name) {
        // A name with no entry counts as 0. The stored text is parsed on each call.
        return counts.containsKey(name) ? Integer.valueOf(counts.get(name)) : 0;
    }

    @Override
    public void increment(String name) {
        // For example, a stored "2" becomes "3", and the name's last-use time becomes the current
        // time in milliseconds.
        int usageCount = getCount(name) + 1;
        counts.put(name, Integer.toString(usageCount));
        times.put(name, Long.toString(System.currentTimeMillis()));
        UsageStore.saveSecondary(counts, times);
    }

    @Override
    public long getLastTime(String name) {
        return times.containsKey(name) ? Long.valueOf(times.get(name)) : 0;
    }

    /**
     * Both entries are dropped and the secondary maps are saved, so later reads return 0.
     */
    public void remove(String name) {
        counts.remove(name);
        times.remove(name);
        UsageStore.saveSecondary(counts, times);
    }

}
