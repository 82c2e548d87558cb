package events;

/** Push-to-talk was switched on or off. */
public class PushTalkEvent {
    public final boolean active;

    public PushTalkEvent(boolean active) {
        this.active = active;
    }
}
