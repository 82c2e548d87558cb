package devicesync;

import org.json.JSONException;
import org.json.JSONObject;

/** The text of a command pushed to a device: "cmd::" followed by {to, cmd, data}. */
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
        return "cmd::" + json;
    }
}
