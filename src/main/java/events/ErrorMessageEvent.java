package events;

/** An error to show the user (geofencing failures). */
public class ErrorMessageEvent {
    private final String message;

    public ErrorMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
