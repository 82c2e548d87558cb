package events;

/** A command from another device of the account. */
public class CommandReceivedEvent {
    public final String from;
    public final String body;

    public CommandReceivedEvent(String from, String body) {
        this.from = from;
        this.body = body;
    }
}
