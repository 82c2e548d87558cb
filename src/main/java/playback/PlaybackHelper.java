package playback;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import app.navigation.Navigator;

import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.LocalRecordings;
import com.miladex.base.TrackViewApp;
import com.miladex.model.Recording;
import com.miladex.storage.model.CloudFile;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where video recordings live and how they are named, thumbnailed and played.
 *
 * A recording is a file "&lt;nickname&gt;_&lt;yyyyMMdd_HHmmss&gt;.mp4" in the recording directory
 * (motion-detection recordings have a nickname starting with "Detection-"). Its thumbnail is
 * ".thumbnails/&lt;file name&gt;.jpg" in the same directory. The directory is "recordings" under
 * the app's external files directory, or under its internal files directory when
 * AppPrefs.isSaveInternal() is set (or no external storage is mounted).
 */
public class PlaybackHelper {
    public static final String VIDEO_EXTENSION = ".mp4";
    static final String RECORDINGS_DIR = "recordings";
    static final String THUMBNAILS_DIR = ".thumbnails";

    private static final Pattern NAME_PATTERN = Pattern.compile("^(.*)_(\\d{8}_\\d{6})\\.[^.]+$");
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

    /** The directory the support mail's log report is written to. */
    public static File logDir = initLogDir();

    private static String recordingDir;

    private static File initLogDir() {
        Context context = TrackViewApp.getInstance();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "logs");
        dir.mkdirs();
        return dir;
    }

    public static synchronized String getRecordingDir() {
        if (recordingDir == null) {
            Context context = TrackViewApp.getInstance();
            File base = AppPrefs.isSaveInternal() ? null : context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            File dir = new File(base, RECORDINGS_DIR);
            dir.mkdirs();
            recordingDir = dir.getAbsolutePath();
        }
        return recordingDir;
    }

    /**
     * The storage choice changed: the directory is worked out again and the recordings are read
     * from it.
     */
    public static void reloadStorage() {
        synchronized (PlaybackHelper.class) {
            recordingDir = null;
        }
        getRecordingDir();
        LocalRecordings.getInstance().refresh(false);
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static String getThumbnailPath(String filename) {
        return getRecordingDir() + "/" + THUMBNAILS_DIR + "/" + new File(filename).getName() + ".jpg";
    }

    /**
     * True when a thumbnail is on the device, or when the cloud copy of the file has one.
     */
    public static boolean hasThumbnail(String filename) {
        if (filename == null) {
            return false;
        }
        if (new File(getThumbnailPath(filename)).isFile()) {
            return true;
        }
        CloudFile cloudFile = LocalRecordings.getInstance().getCloudFile(filename);
        return cloudFile != null && StringUtils.isNotEmpty(cloudFile.getThumbnailLink());
    }

    /**
     * Only video files on the device can be shared.
     */
    public static boolean isShareable(String filename) {
        return filename != null && filename.toLowerCase(Locale.US).endsWith(VIDEO_EXTENSION);
    }

    /**
     * Opens the player for a recording of the recording directory.
     */
    public static void play(Activity activity, String filename) {
        Navigator.openPlaybackForResult(activity, filename);
    }

    /** Maps need Google Play services. */
    public static boolean isMapEnabled() {
        return DeviceFeatures.isGooglePlayAvailable();
    }

    /** The time stamp of a recording file name ("yyyyMMdd_HHmmss"), or null when it is no date. */
    public static Date parseNameDate(String stamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(stamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads a recording's device name and start time from its file name; the length comes from
     * the file's metadata when it is on the device, else it is 0. Returns null for a file that is
     * not a recording (another extension). A name without the time part keeps its whole base
     * name as nickname and the file's modification time.
     */
    public static Recording toRecording(File file) {
        String name = file.getName();
        if (!name.toLowerCase(Locale.US).endsWith(VIDEO_EXTENSION)) {
            return null;
        }
        String nickname;
        Date date = null;
        Matcher m = NAME_PATTERN.matcher(name);
        if (m.matches()) {
            nickname = m.group(1);
            date = parseNameDate(m.group(2));
        } else {
            nickname = name.substring(0, name.length() - VIDEO_EXTENSION.length());
        }
        if (date == null) {
            date = new Date(file.lastModified());
        }
        return new Recording(null, file.getAbsolutePath(), nickname, date, readDuration(file));
    }

    /** The length in seconds, 0 when unknown. */
    static Long readDuration(File file) {
        if (!isValidFile(file)) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0L : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
