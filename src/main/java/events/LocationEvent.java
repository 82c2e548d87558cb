package events;

/** The place screen's save action: the add/edit screen saves the place it shows. */
public class LocationEvent {
}
