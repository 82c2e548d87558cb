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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer {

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
    private HttpServer server;
    private int messageId;

    public synchronized PushServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", exchange -> handle(exchange, true));
        server.createContext("/sendPush", exchange -> handle(exchange, false));
        server.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // Not under the lock: stop waits for the dispatcher, which may be waiting for it in a handler.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null)
            running.stop(0);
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
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
