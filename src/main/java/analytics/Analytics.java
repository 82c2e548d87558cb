/*
 * Every public logging method funnels into record with a kind (EVENT, ERROR or SCREEN), a name and
 * optional values. record writes one line through Logger and, once init has stored a
 * FirebaseAnalytics instance, also logs a Firebase event. Before init, events reach only the app
 * log, and nothing is resent later. startTiming and stopTiming share the timings map under its own
 * lock. setValue and clearValue keep the values map and mirror each change into a Firebase user
 * property.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import app.navigation.Logger;

/**
 * Usage and error events. Every form logs a named event with its values: to the app log, and to
 * Firebase Analytics once init has handed it over. The many names are the ones the screens use;
 * each records one event (values as "value", "value2", ... in the event's parameters).
 */
public final class Analytics {
    /** Key under which stored place lists are protected (StringHasher.encode/decode). */
    public static final String KEY = "trackview.places";
    /** Key for hashing identifiers before they are logged or stored (StringHasher.hash). */
    public static final String hashKey = "trackview.ids";

    /**
     * Null until init runs. Every Firebase call checks it first, so calls made earlier are not
     * lost as errors, only kept out of Firebase.
     */
    private static FirebaseAnalytics firebase;
    /**
     * Start time in wall-clock milliseconds per timing name. A second startTiming with the same
     * name overwrites the first start.
     */
    private static final Map<String, Long> timings = new HashMap<>();
    private static final Map<String, String> values = new HashMap<>();

    private Analytics() {
    }

    /**
     * A later call replaces the stored instance.
     */
    public static void init(FirebaseAnalytics analytics) {
        firebase = analytics;
    }

    public static void logEvent(String name, Object... args) { record("EVENT", name, args); }

    /**
     * logError, logErrorEvent, reportError and reportIssue record kind ERROR, and the other
     * name-plus-values methods record EVENT. The kind only appears in the log line; the Firebase
     * event name comes from the name alone.
     */
    public static void logError(String name, Object... args) { record("ERROR", name, args); }

    public static void logErrorEvent(String name, Object... args) { record("ERROR", name, args); }

    public static void reportError(String name, Object... args) { record("ERROR", name, args); }

    public static void reportIssue(String name, Object... args) { record("ERROR", name, args); }

    public static void logAction(String name, Object... args) { record("EVENT", name, args); }

    public static void logKeyEvent(String name, Object... args) { record("EVENT", name, args); }

    public static void logEventValue(String name, Object... args) { record("EVENT", name, args); }

    public static void logEventWithValue(String name, Object... args) { record("EVENT", name, args); }

    public static void logEventWithSource(String name, Object... args) { record("EVENT", name, args); }

    public static void logEventDetail(String name, Object... args) { record("EVENT", name, args); }

    public static void logEventInfo(String name, Object... args) { record("EVENT", name, args); }

    public static void logValue(String name, Object... args) { record("EVENT", name, args); }

    public static void logButtonClick(String name, Object... args) { record("EVENT", name, args); }

    public static void logButtonClickTier(String name, Object... args) { record("EVENT", name, args); }

    public static void logButtonEvent(String name, Object... args) { record("EVENT", name, args); }

    public static void logToggle(String name, Object... args) { record("EVENT", name, args); }

    public static void logCallEvent(String name, Object... args) { record("EVENT", name, args); }

    public static void logRecurlyBuy(String name, Object... args) { record("EVENT", name, args); }

    public static void logRecurlyCallback(String name, Object... args) { record("EVENT", name, args); }

    public static void track(String name, Object... args) { record("EVENT", name, args); }

    public static void trackEvent(String name, Object... args) { record("EVENT", name, args); }

    public static void countEvent(String name, Object... args) { record("EVENT", name, args); }

    public static void event(String name, Object... args) { record("EVENT", name, args); }

    public static void eventValue(String name, Object... args) { record("EVENT", name, args); }

    public static void eventFlag(String name, Object... args) { record("EVENT", name, args); }

    public static void eventFlags(String name, Object... args) { record("EVENT", name, args); }

    /**
     * Both screen methods log the fixed name SCREEN_VIEW with the screen as its single value.
     * Firebase therefore receives event SCREEN_VIEW with parameter value set to the screen.
     */
    public static void logScreen(String screen) {
        record("SCREEN", "SCREEN_VIEW", screen);
    }

    public static void setCurrentScreen(String screen) {
        record("SCREEN", "SCREEN_VIEW", screen);
    }

    public static void onLogin() {
        // No values, so the Firebase event carries an empty Bundle.
        record("EVENT", "LOGIN");
    }

    public static void startTiming(String name) {
        synchronized (timings) {
            timings.put(name, System.currentTimeMillis());
        }
    }

    /** Logs "<name>_TIME" with the seconds since startTiming(name); nothing without a start. */
    public static void stopTiming(String name) {
        Long start;
        synchronized (timings) {
            // Removing under the lock means a second stopTiming for the same start finds null and
            // logs nothing.
            start = timings.remove(name);
        }
        if (start != null) {
            // Integer division truncates. A start 4500 ms earlier for "UPLOAD" logs "EVENT
            // UPLOAD_TIME 4", and 999 ms gives 0.
            record("EVENT", name + "_TIME", (System.currentTimeMillis() - start) / 1000);
        }
    }

    /** A value attached to the events that follow (a user property) until cleared. */
    public static void setValue(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
        // Only sent when init has already run. init does not replay values stored before it.
        if (firebase != null)
            firebase.setUserProperty(key, value);
    }

    public static void clearValue(String key) {
        synchronized (values) {
            values.remove(key);
        }
        // A null value removes the Firebase user property.
        if (firebase != null)
            firebase.setUserProperty(key, null);
    }

    private static void record(String kind, String name, Object... args) {
        StringBuilder text = new StringBuilder(kind).append(' ').append(name);
        Bundle params = new Bundle();
        // args is null only when a caller passes a null array explicitly; the event is then logged
        // with no values.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // String.valueOf turns a null value into the text "null".
                String value = String.valueOf(args[i]);
                text.append(' ').append(value);
                // Index 0 is named "value", and later ones "value" plus their 1-based position.
                // logEvent("SHARE", "mail", 3) gives value="mail" and value2="3", and the log line
                // "EVENT SHARE mail 3".
                params.putString(i == 0 ? "value" : "value" + (i + 1), value);
            }
        }
        // The text goes in as a %s argument, so a '%' inside a name or value is not read as a
        // format directive.
        Logger.info("Analytics %s", text);
        if (firebase != null) {
            // Firebase event names allow letters, digits and underscores only.
            String event = name.isEmpty() ? kind : name.replaceAll("[^A-Za-z0-9_]", "_");
            // For example, "Buzz-Start" becomes "Buzz_Start", and an empty name is sent as its
            // kind, such as "EVENT".
            firebase.logEvent(event, params);
        }
    }
}
