package events;

/** A permission is missing on the remote device and it may not prompt for it; type is the channel. */
public class NoPromptEvent {
    private final int type;

    public NoPromptEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
