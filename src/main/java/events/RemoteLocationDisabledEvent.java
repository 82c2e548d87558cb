package events;

/** A device answered a location request with its location switched off. */
public class RemoteLocationDisabledEvent {
    public final String jid;

    public RemoteLocationDisabledEvent(String jid) {
        this.jid = jid;
    }
}
