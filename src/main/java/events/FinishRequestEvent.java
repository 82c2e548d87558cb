package events;

/** Screens showing a device close (the session ended or the device went away). */
public class FinishRequestEvent {
}
