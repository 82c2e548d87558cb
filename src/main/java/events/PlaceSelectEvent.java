package events;

import com.miladex.geofencing.PlaceInfo;

/** A place was added (the list opens it). */
public class PlaceSelectEvent {
    private final PlaceInfo place;

    public PlaceSelectEvent(PlaceInfo place) {
        this.place = place;
    }

    public PlaceInfo getPlace() {
        return place;
    }
}
