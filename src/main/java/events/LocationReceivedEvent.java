package events;

/** A device answered a location request: location is "provider:latitude,longitude". */
public class LocationReceivedEvent {
    public final String from;
    public final String location;

    public LocationReceivedEvent(String from, String location) {
        this.from = from;
        this.location = location;
    }
}
