package events;

/** The device list (roster) is being loaded. */
public class ContactsLoadingEvent {
}
