package events;

/**
 * A new recording was announced by push: path is the push prefix ("new_recording::" or
 * "new_loc_recording::"), key the file key that followed it.
 */
public class RecordingEvent {
    String path;
    String key;

    public RecordingEvent(String path, String key) {
        this.path = path;
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }
}
