package app.navigation;

/**
 * Short device state text for analytics details, e.g. "online" / "offline".
 */
public final class DeviceLogFormat {
    private DeviceLogFormat() {
    }

    public static String format(boolean online) {
        return online ? "online" : "offline";
    }
}
