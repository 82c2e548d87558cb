package events;

/**
 * A recording was deleted on another device: folder is the push prefix ("delete_recording::" or
 * "delete_loc_recording::"), path the file key that followed it.
 */
public class RecordingDeleteEvent {
    String folder;
    String path;

    public RecordingDeleteEvent(String folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public String getFolder() {
        return folder;
    }

    public String getPath() {
        return path;
    }
}
