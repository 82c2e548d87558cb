package events;

/**
 * The recordings of the given type (0 video, 1 location) were reloaded from storage.
 */
public class TypeChangedEvent {
    int type;

    public TypeChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
