// Stand-in for com.google.android.gms.location.GeofencingClient (Google Play services location, not served):
// keeps the registered geofences in memory with the PendingIntent each was added with. Calls succeed
// unless a test set a failure status code; a test fires a transition with fireTransition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> intents = new LinkedHashMap<>();
    private static int failureCode = 0;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    private static Task<Void> answer() {
        if (failureCode != 0) {
            return Tasks.forException(new ApiException(new Status(failureCode)));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (failureCode != 0) return answer();
        synchronized (geofences) {
            for (Geofence g : request.getGeofences()) {
                geofences.put(g.getRequestId(), g);
                intents.put(g.getRequestId(), pendingIntent);
            }
        }
        return answer();
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        if (failureCode != 0) return answer();
        synchronized (geofences) {
            Iterator<Map.Entry<String, PendingIntent>> it = intents.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, PendingIntent> e = it.next();
                if (e.getValue() == pendingIntent || e.getValue().equals(pendingIntent)) {
                    geofences.remove(e.getKey());
                    it.remove();
                }
            }
        }
        return answer();
    }

    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        if (failureCode != 0) return answer();
        synchronized (geofences) {
            for (String id : geofenceRequestIds) {
                geofences.remove(id);
                intents.remove(id);
            }
        }
        return answer();
    }

    // ---- test hooks of the stand-in ----

    /** The geofences currently registered, in the order they were added. */
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (geofences) {
            return new ArrayList<>(geofences.values());
        }
    }

    /** Makes every later call fail with an ApiException of this status code (0: succeed again). */
    public static void setFailureCode(int statusCode) {
        failureCode = statusCode;
    }

    /** Forgets every registered geofence and any failure setting. */
    public static void reset() {
        synchronized (geofences) {
            geofences.clear();
            intents.clear();
        }
        failureCode = 0;
    }

    /**
     * Fires a transition (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) for registered geofences
     * through the PendingIntent they were added with. Returns false when none of the ids is
     * registered or the PendingIntent was cancelled.
     */
    public static boolean fireTransition(Context context, int transition, String... requestIds) {
        PendingIntent target = null;
        List<Geofence> triggering = new ArrayList<>();
        synchronized (geofences) {
            for (String id : requestIds) {
                Geofence g = geofences.get(id);
                if (g == null || (g.getTransitionTypes() & transition) == 0) continue;
                triggering.add(g);
                if (target == null) target = intents.get(id);
            }
        }
        if (target == null) return false;
        try {
            target.send(context, 0, GeofencingEvent.createIntent(transition, triggering));
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    /** Fires an error event (for example 1000, GEOFENCE_NOT_AVAILABLE) to every registered PendingIntent. */
    public static boolean fireError(Context context, int errorCode) {
        List<PendingIntent> targets;
        synchronized (geofences) {
            targets = new ArrayList<>(new java.util.LinkedHashSet<>(intents.values()));
        }
        boolean sent = false;
        for (PendingIntent pi : targets) {
            try {
                pi.send(context, 0, GeofencingEvent.createErrorIntent(errorCode));
                sent = true;
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        return sent;
    }
}
