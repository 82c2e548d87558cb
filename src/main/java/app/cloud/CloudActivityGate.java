package app.cloud;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers, per screen, whether its cloud sign-in has completed, so the screen does not start
 * another sign-in for the same account. Screens are held weakly.
 */
public class CloudActivityGate {
    private static final Map<Activity, Boolean> blocked = new WeakHashMap<>();

    public static synchronized void setBlocked(Activity activity, boolean isBlocked) {
        blocked.put(activity, isBlocked);
    }
}
