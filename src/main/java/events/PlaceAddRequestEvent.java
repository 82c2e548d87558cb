package events;

/** The place screen's edit action: the place shown opens in the add/edit screen. */
public class PlaceAddRequestEvent {
}
