package events;

/** The device called did not answer in time. */
public class CallTimeoutEvent {
}
