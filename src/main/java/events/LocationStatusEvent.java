package events;

/** The location sharing state may have changed. */
public class LocationStatusEvent {
}
