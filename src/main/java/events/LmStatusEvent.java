package events;

/** Status of the location/monitoring service: status is a bit mask as text (1 started, 2 init failure, 4 anonymous init failure). */
public class LmStatusEvent {
    public final String type;
    public final String status;

    public LmStatusEvent(String type, String status) {
        this.type = type;
        this.status = status;
    }
}
