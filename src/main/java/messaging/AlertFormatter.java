package messaging;

import com.miladex.base.AlarmTypes;
import com.miladex.base.VieApplication;

/**
 * Alerts between the devices of an account (also named alerts.AlertFormatter): sends this device's
 * place alerts and gives the text a stored alert shows in the Messages tab.
 */
public class AlertFormatter {
    private static AlertFormatter instance;

    public static synchronized AlertFormatter getInstance() {
        if (instance == null) {
            instance = new AlertFormatter();
        }
        return instance;
    }

    /**
     * A place alert (19 arrive, 20 leave) goes to the account's other devices with the hashed
     * place as its text, as the delayed ones do once signed in again.
     */
    public void sendPlaceAlert(int type, String placeHash, long timestamp, String source) {
        VieApplication.sendAlert(type, placeHash);
    }

    /** The alert type's name (AlarmTypes.alarmTypeList); an unknown type shows its text. */
    public static String format(int type, String text) {
        if (type >= 0 && type < AlarmTypes.alarmTypeList.size()) {
            return AlarmTypes.alarmTypeList.get(type);
        }
        return text == null ? "" : text;
    }
}
