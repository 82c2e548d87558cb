// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location, not served):
// reads a transition or an error out of the intent the geofencing stand-in delivers.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads only the stub extras that createIntent and createErrorIntent write, so an intent from Play
 * services itself gives no error, transition -1 and no geofences; no triggering location is
 * offered.
 */
public class GeofencingEvent {
    static final String EXTRA_ERROR = "com.google.android.gms.location.stub.error";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.transition";
    static final String EXTRA_IDS = "com.google.android.gms.location.stub.ids";
    static final String EXTRA_LATS = "com.google.android.gms.location.stub.lats";
    static final String EXTRA_LNGS = "com.google.android.gms.location.stub.lngs";
    static final String EXTRA_RADII = "com.google.android.gms.location.stub.radii";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggering;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggering) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggering = triggering;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int error = intent.getIntExtra(EXTRA_ERROR, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> list = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            double[] lats = intent.getDoubleArrayExtra(EXTRA_LATS);
            double[] lngs = intent.getDoubleArrayExtra(EXTRA_LNGS);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            list = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                // Rebuilt geofences take the event's transition as their types (3 if it is not
                // positive) and never expire, rather than keeping the values they were registered
                // with.
                list.add(new Geofence.Builder().setRequestId(ids[i])
                        .setCircularRegion(lats != null ? lats[i] : 0, lngs != null ? lngs[i] : 0, radii != null ? radii[i] : 0)
                        .setTransitionTypes(transition > 0 ? transition : 3)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE).build());
            }
        }
        return new GeofencingEvent(error, transition, list);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }

    /** Stand-in: the intent a transition is delivered with. */
    public static Intent createIntent(int transition, List<Geofence> geofences) {
        Intent intent = new Intent();
        String[] ids = new String[geofences.size()];
        double[] lats = new double[ids.length];
        double[] lngs = new double[ids.length];
        float[] radii = new float[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Geofence g = geofences.get(i);
            ids[i] = g.getRequestId();
            lats[i] = g.getLatitude();
            lngs[i] = g.getLongitude();
            radii[i] = g.getRadius();
        }
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putExtra(EXTRA_IDS, ids);
        intent.putExtra(EXTRA_LATS, lats);
        intent.putExtra(EXTRA_LNGS, lngs);
        intent.putExtra(EXTRA_RADII, radii);
        return intent;
    }

    /** Stand-in: the intent an error is delivered with. */
    public static Intent createErrorIntent(int errorCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR, errorCode);
        return intent;
    }
}
