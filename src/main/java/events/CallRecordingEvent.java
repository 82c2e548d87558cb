package events;

/** The device in a call started or stopped recording. */
public class CallRecordingEvent {
    public final boolean recording;

    public CallRecordingEvent(boolean recording) {
        this.recording = recording;
    }
}
