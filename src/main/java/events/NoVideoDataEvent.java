package events;

/** A call got no video data; code says at which stage. */
public class NoVideoDataEvent {
    public final int code;

    public NoVideoDataEvent(int code) {
        this.code = code;
    }
}
