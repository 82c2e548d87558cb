// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served):
// keeps the logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Only the event name is kept and the params are dropped. Firebase Analytics records both.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(name);
        }
    }

    /**
     * Does nothing here, unlike Firebase Analytics, which records the property.
     */
    public void setUserProperty(String name, String value) {
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCurrentScreen(android.app.Activity activity, String screenName, String screenClassOverride) {
    }

    /** The names logged so far (stand-in only). */
    public List<String> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
