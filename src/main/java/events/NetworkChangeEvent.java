package events;

/** Connectivity changed; connected is the new state. */
public class NetworkChangeEvent {
    public final boolean connected;

    public NetworkChangeEvent(boolean connected) {
        this.connected = connected;
    }
}
