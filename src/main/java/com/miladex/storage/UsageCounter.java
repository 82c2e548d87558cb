/*
 * Per-name usage counter: read the count, increment it, read the last-use time, or remove the
 * name.
 */
package com.miladex.storage;

public interface UsageCounter {
    int getCount(String name);
    void increment(String name);
    long getLastTime(String name);
    void remove(String name);
}
