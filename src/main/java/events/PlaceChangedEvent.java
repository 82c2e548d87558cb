package events;

/** A place was removed from the shown device's list. */
public class PlaceChangedEvent {
}
