// Stand-in for the app's payment server (the product's own PHP billing backend that
// app.billing.RecurlyManager posts to; not available here). A small HTTP server on this machine
// (com.sun.net.httpserver) with the two calls the app makes:
//   POST /pay/user.php        form u=<email>&k=<token>&c=<client>  -> {"code","manageable","url","expire_date"}
//                             or {"err":"1"} without a token
//   POST /pay/createuser.php  form u=<email>&c=<client>            -> {"res":0} ({"res":1} without an email)
// It answers "no plan" ({"code":""}) for every account; only a test's own call (setPlan) gives an
// account a plan. The app finds it through R.string.payment_server_url / payment_server_backup_url.
// Run alone: java -cp <classes>:<json> paymentserver.PaymentServer [port]
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentServer {
    private final Map<String, JSONObject> plans = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;

    /** Serves on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized PaymentServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay/user.php", this::user);
        server.createContext("/pay/createuser.php", this::createUser);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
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

    /** Gives an account a plan: the licence code, whether it is manageable, its manage page and expiry (seconds). */
    public synchronized void setPlan(String email, String code, int manageable, String manageUrl, long expireSeconds) {
        try {
            JSONObject plan = new JSONObject().put("code", code).put("manageable", manageable)
                    .put("expire_date", expireSeconds);
            if (manageUrl != null) plan.put("url", manageUrl);
            plans.put(email, plan);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The paths asked so far, with the account ("/pay/user.php u=a@b.c"). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private void user(HttpExchange ex) throws IOException {
        Map<String, String> form = readForm(ex);
        String reply;
        synchronized (this) {
            calls.add("/pay/user.php u=" + form.get("u"));
            if (isBlank(form.get("k"))) {
                reply = "{\"err\":\"1\"}";
            } else {
                JSONObject plan = plans.get(form.get("u"));
                reply = plan == null ? "{\"code\":\"\"}" : plan.toString();
            }
        }
        answer(ex, reply);
    }

    private void createUser(HttpExchange ex) throws IOException {
        Map<String, String> form = readForm(ex);
        synchronized (this) {
            calls.add("/pay/createuser.php u=" + form.get("u"));
        }
        answer(ex, isBlank(form.get("u")) ? "{\"res\":1}" : "{\"res\":0}");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18771;
        PaymentServer s = new PaymentServer().start(port);
        System.out.println("payment server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
