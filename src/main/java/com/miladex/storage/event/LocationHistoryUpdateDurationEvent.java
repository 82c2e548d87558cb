/*
 * Declares an empty class, so the type alone is the whole signal.
 */
package com.miladex.storage.event;

public class LocationHistoryUpdateDurationEvent {
}
