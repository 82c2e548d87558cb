package events;

/** Asks the detection controls (preview bottom bar, detection screen) to re-read their state. */
public class BottomBarRefreshEvent {
}
