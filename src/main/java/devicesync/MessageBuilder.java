package devicesync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a command pushed to one device: "signaling::" followed by {to, cmd, data}. The
 * receiver's GcmService hands it to FirestoreSync.handleSignal; RequestSender reads "to" back
 * (after the 11-character prefix) when the push service no longer knows the device.
 */
public class MessageBuilder {

    public static String build(String target, String cmd, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("to", target);
            json.put("cmd", cmd);
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            // string values cannot fail
        }
        return "signaling::" + json;
    }
}
