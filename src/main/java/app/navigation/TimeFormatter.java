package app.navigation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts shown on the screens and used in file names.
 */
public final class TimeFormatter {
    /** The stored form of message times (the alerts table). */
    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeFormatter() {
    }

    /** Date and time of a moment in the user's locale, e.g. for map markers. */
    public static String format(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
    }

    public static String format(long timeMs) {
        return format(new Date(timeMs));
    }

    /** A moment in the given SimpleDateFormat pattern, e.g. "yyyy.MM.dd". */
    public static String format(long timeMs, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new Date(timeMs));
    }

    /** The date and time of a recording or message in the user's locale. */
    public static String formatDate(Date date) {
        if (date == null)
            return "";
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /** A length in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The time passed since a moment (ms since the epoch), e.g. "0:42" or "1:05:10". */
    public static String formatDuration(long timeMs) {
        long seconds = Math.max(0, (System.currentTimeMillis() - timeMs) / 1000);
        return formatDuration((int) Math.min(seconds, Integer.MAX_VALUE));
    }

    /** Now, for file names: yyyyMMdd_HHmmss. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** A stored time ("yyyy-MM-dd HH:mm:ss"); null when it does not parse. */
    public static Date parse(String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat(STORED_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
