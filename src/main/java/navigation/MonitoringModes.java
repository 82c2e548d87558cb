package navigation;

/**
 * The monitoring mode a device reports (DeviceStatus.getMonitoringMode): null when it reports
 * none, "1" when motion or sound detection is on, "0" when off.
 */
public class MonitoringModes {
    public static boolean isActive(String mode) {
        return "1".equals(mode);
    }
}
