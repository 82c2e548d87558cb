package events;

/**
 * The end of a cloud download of a recording of the given type (0 video, 1 location).
 * STATUS_GONE: the file is no longer in the cloud and was dropped from its store;
 * STATUS_DONE: the file was saved on the device. file names a new folder when one appeared,
 * else it is null; recordingId is the recording's key in the recording table.
 */
public class RecordingDownloadEvent {
    public static final int STATUS_GONE = 0;
    public static final int STATUS_DONE = 1;

    int type;
    String file;
    int status;
    Long recordingId;

    public RecordingDownloadEvent(int type, String file, int status, Long recordingId) {
        this.type = type;
        this.file = file;
        this.status = status;
        this.recordingId = recordingId;
    }

    public int getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public int getStatus() {
        return status;
    }

    public Long getRecordingId() {
        return recordingId;
    }
}
