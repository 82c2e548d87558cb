package events;

/** The push-to-talk button was pressed or released. */
public class PushTalkRequestEvent {
    private final boolean pressed;

    public PushTalkRequestEvent(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }
}
