/*
 * Passes the changed PlaceInfo to subscribers, which read it through getPlace.
 */
package events;

import com.miladex.geofencing.PlaceInfo;

/** A place was changed. */
public class PlaceUpdatedEvent {
    private final PlaceInfo place;

    public PlaceUpdatedEvent(PlaceInfo place) {
        this.place = place;
    }

    public PlaceInfo getPlace() {
        return place;
    }
}
