package events;

/** The result of switching the account server. */
public class ServerChangeEvent {
    public final boolean success;

    public ServerChangeEvent(boolean success) {
        this.success = success;
    }
}
