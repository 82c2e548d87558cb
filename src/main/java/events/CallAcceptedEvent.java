package events;

/** The other side accepted the call. */
public class CallAcceptedEvent {
}
