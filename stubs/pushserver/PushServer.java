// Stand-in for the push services the app sends through (Firebase Cloud Messaging's legacy HTTP
// send endpoint and the cloud function that pushes to one device): a small JSON-over-HTTP server
// on this machine (com.sun.net.httpserver) that accepts what is posted, keeps it, and answers as
// those services do. POST /fcm/send answers {"success":1,"results":[{"message_id":...}]} (or a
// "NotRegistered" error for a token marked unregistered); POST /sendPush answers {"res":"0"} (or
// the error code set for the target device). The app finds them through settings
// (PushMessenger.getSendUrl, remote config "cloudUrl").
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer;

public class PushServer extends LocalServer {

    /** One request as received. */
    public static class Received {
        public final String path;
        public final String authorization;
        public final JSONObject body;

        Received(String path, String authorization, JSONObject body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private final List<Received> received = new ArrayList<>();
    private final Set<String> unregistered = new HashSet<>();
    private final Map<String, String> deviceErrors = new HashMap<>();
    private int messageId;

    public synchronized PushServer start(int port) throws IOException {
        HttpServer server = listen(port);
        server.createContext("/fcm/send", exchange -> handle(exchange, true));
        server.createContext("/sendPush", exchange -> handle(exchange, false));
        server.start();
        return this;
    }

    /** FCM answers NotRegistered for this registration token. */
    public synchronized void markUnregistered(String token) {
        unregistered.add(token);
    }

    /** The cloud function answers this error code for the device. */
    public synchronized void setDeviceError(String deviceId, String code) {
        deviceErrors.put(deviceId, code);
    }

    public synchronized List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    void handle(HttpExchange exchange, boolean fcm) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                received.add(new Received(exchange.getRequestURI().getPath(), auth, body));
                if (fcm) {
                    JSONObject result = new JSONObject();
                    if (unregistered.contains(body.optString("to"))) {
                        result.put("error", "NotRegistered");
                        answer.put("success", 0).put("failure", 1);
                    } else {
                        result.put("message_id", "0:" + (++messageId));
                        answer.put("success", 1).put("failure", 0);
                    }
                    answer.put("results", new JSONArray().put(result));
                } else {
                    String err = deviceErrors.get(body.optString("device_id"));
                    answer.put("res", err == null ? "0" : err);
                }
            }
        } catch (JSONException e) {
            code = 400;
        }
        sendJson(exchange, code, answer.toString());
    }
}
