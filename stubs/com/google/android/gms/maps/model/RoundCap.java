// Stand-in for com.google.android.gms.maps.model.RoundCap (Google Maps SDK, not served).
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
    public RoundCap() {
    }
}
