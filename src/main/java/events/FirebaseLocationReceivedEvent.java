package events;

/** A device's location as its cloud document last reported it. */
public class FirebaseLocationReceivedEvent {
    public final long timestamp;
    public final double latitude;
    public final double longitude;

    public FirebaseLocationReceivedEvent(long timestamp, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
