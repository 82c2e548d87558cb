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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

public class PaymentServer extends LocalServer {
    private final Map<String, JSONObject> plans = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    /** Serves on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized PaymentServer start(int port) throws IOException {
        HttpServer server = listen(port);
        server.createContext("/pay/user.php", this::user);
        server.createContext("/pay/createuser.php", this::createUser);
        server.start();
        return this;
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
        sendJson(ex, 200, reply);
    }

    private void createUser(HttpExchange ex) throws IOException {
        Map<String, String> form = readForm(ex);
        synchronized (this) {
            calls.add("/pay/createuser.php u=" + form.get("u"));
        }
        sendJson(ex, 200, isBlank(form.get("u")) ? "{\"res\":1}" : "{\"res\":0}");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        return parseForm(read(ex.getRequestBody()));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18771;
        PaymentServer s = new PaymentServer().start(port);
        System.out.println("payment server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
