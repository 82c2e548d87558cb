/*
 * Carries one file name in a public field set at construction.
 */
package com.miladex.storage.event;

public class LocationHistoryNextFileEvent {
    public String filename;

    public LocationHistoryNextFileEvent(String filename) {
        this.filename = filename;
    }
}
