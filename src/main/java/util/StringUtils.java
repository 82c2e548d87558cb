package util;

/**
 * The "1"/"0" form the device settings use for flags.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** "1" is true; anything else (null included) is false. */
    public static boolean parseBoolean(String value) {
        return "1".equals(value);
    }

    public static String booleanToString(boolean value) {
        return value ? "1" : "0";
    }
}
