package app.navigation;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat and to an in-memory buffer whose recent text the
 * support mail attaches (getBuffer). The message is formatted only when arguments are given,
 * because many callers pass text that may hold a '%'.
 */
public final class Logger {
    private static final String TAG = "TrackView";
    /** The buffer keeps at most this many characters; older text is dropped from the front. */
    private static final int MAX_BUFFER = 100000;
    private static final StringBuffer buffer = new StringBuffer();

    private Logger() {
    }

    public static void d(String msg) {
        write(Log.DEBUG, null, msg);
    }

    public static void debug(String fmt, Object... args) {
        write(Log.DEBUG, null, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        write(Log.ERROR, null, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        write(Log.ERROR, null, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        write(Log.INFO, null, format(fmt, args));
    }

    public static void log(String fmt, Object... args) {
        write(Log.INFO, null, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        write(Log.WARN, null, format(fmt, args));
    }

    public static void tagged(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    /** The recent log text (the live buffer; callers copy it before changing it). */
    public static StringBuffer getBuffer() {
        return buffer;
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null)
            return "null";
        if (args == null || args.length == 0)
            return fmt;
        try {
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    private static void write(int level, String tag, String msg) {
        String text = tag == null ? msg : tag + ": " + msg;
        Log.println(level, TAG, text);
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (buffer) {
            buffer.append(time).append(' ').append(text).append('\n');
            if (buffer.length() > MAX_BUFFER)
                buffer.delete(0, buffer.length() - MAX_BUFFER);
        }
    }
}
