/*
 * Keeps in-memory counters per reason in a static map. increment adds one on top of getCount,
 * which reports 0 for a reason never seen. dumpStats renders one "reason : count" line per entry
 * for the support log report, in the map's unordered iteration order.
 */
package com.miladex.base;

import java.util.HashMap;

public class IssueStats {
    private static HashMap<String, Integer> counts = new HashMap<>();

    public static String dumpStats() {
        StringBuilder builder = new StringBuilder("\n======= Issue Stats =========\n");
        for (String key : counts.keySet()) {
            builder.append(key + " : " + counts.get(key) + "\n");
        }

        return builder.toString();
    }

    public static int getCount(String reason) {
        if (!counts.containsKey(reason)) {
            return 0;
        }

        return counts.get(reason);
    }

    public static void increment(String reason) {
        int count = getCount(reason);
        counts.put(reason, count + 1);
    }
}
