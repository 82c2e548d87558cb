package events;

/** An app-level request from a notification (code 0: show the alert messages). */
public class AppEvent {
    public final int code;

    public AppEvent(int code) {
        this.code = code;
    }
}
