package events;

/** A line of text for an on-screen info feed (the About screen's info text on TV builds). */
public class TextEvent {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
