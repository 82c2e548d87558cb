// Stand-in for the account server the session signs in to (the product's own sign-in and
// messaging service, not available here). A small JSON-over-HTTP server on this machine
// (com.sun.net.httpserver): it checks user name or e-mail and password against the accounts it
// holds or a sign-in code (one a test registered, or an account's token, which every sign-in
// answers with), keeps one session per signed-in device, the account's device list with presence
// and reported status, and a message queue per device. Paths: login, logout, roster, status, send,
// poll, ping (all POST, JSON in and out). The app finds it through R.string.session_server_url.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import localserver.LocalServer;

public class AccountServer extends LocalServer {

    public static final String DOMAIN = "trackview";

    public static class Account {
        public final String email;
        public final String username;
        public String password;
        public String token;
        public String firstName = "";
        public String lastName = "";
        public String country = "US";
        final Map<String, DeviceEntry> devices = new LinkedHashMap<>();

        Account(String email, String username, String password) {
            this.email = email;
            this.username = username;
            this.password = password;
        }

        String jid() {
            return username + "@" + DOMAIN;
        }
    }

    static class DeviceEntry {
        String jid;
        String dname;
        String name;
        boolean online;
        String status = "";
        final List<JSONObject> inbox = new ArrayList<>();
        /** Everything ever delivered to it, for tests. */
        final List<JSONObject> received = new ArrayList<>();
    }

    static class Session {
        final Account account;
        final DeviceEntry device;

        Session(Account account, DeviceEntry device) {
            this.account = account;
            this.device = device;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();

    /** Serves on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized AccountServer start(int port) throws IOException {
        HttpServer server = listen(port);
        for (String path : new String[]{"login", "logout", "roster", "status", "send", "poll", "ping"}) {
            final String p = path;
            server.createContext("/" + p, exchange -> handle(p, exchange));
        }
        server.start();
        return this;
    }

    // ---- set-up for tests ----

    public synchronized Account addAccount(String email, String username, String password) {
        Account a = new Account(email.toLowerCase(), username.toLowerCase(), password);
        accounts.put(a.email, a);
        return a;
    }

    /** A browser sign-in code that signs this account in once. */
    public synchronized void addCode(String code, String email) {
        codes.put(code, email.toLowerCase());
    }

    /** Another device of the account (not this app): online or not, with a status query string. */
    public synchronized String addDevice(String email, String dname, boolean online, String status) {
        Account a = accounts.get(email.toLowerCase());
        DeviceEntry d = device(a, dname);
        d.online = online;
        d.status = status == null ? "" : status;
        return d.jid;
    }

    /** A device of the account sends a command to another one. */
    public synchronized void send(String fromJid, String toJid, String body) {
        DeviceEntry to = findDevice(toJid);
        if (to != null)
            deliver(to, fromJid, body);
    }

    /** The bodies delivered to a device so far. */
    public synchronized List<String> received(String jid) {
        List<String> list = new ArrayList<>();
        DeviceEntry d = findDevice(jid);
        if (d != null)
            for (JSONObject m : d.received)
                list.add(m.optString("body"));
        return list;
    }

    public synchronized boolean isOnline(String jid) {
        DeviceEntry d = findDevice(jid);
        return d != null && d.online;
    }

    /** Drops every session (the server lost them). */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    // ---- protocol ----

    void handle(String path, HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            JSONObject req = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                answer = dispatch(path, req);
            }
            if ("wrong_password".equals(answer.optString("result")))
                code = 401;
        } catch (JSONException e) {
            code = 400;
            answer = new JSONObject();
            put(answer, "result", "bad_request");
        }
        sendJson(exchange, code, answer.toString());
    }

    JSONObject dispatch(String path, JSONObject req) throws JSONException {
        if (path.equals("login"))
            return login(req);
        Session s = sessions.get(req.optString("session"));
        JSONObject answer = new JSONObject();
        if (s == null) {
            answer.put("result", "no_session");
            return answer;
        }
        answer.put("result", "ok");
        switch (path) {
            case "logout":
                sessions.remove(req.optString("session"));
                setPresence(s, false);
                break;
            case "roster":
                answer.put("devices", devices(s.account));
                break;
            case "status":
                s.device.status = req.optString("status");
                for (DeviceEntry d : s.account.devices.values())
                    if (d != s.device && d.online)
                        deliver(d, s.device.jid, "status\n" + s.device.status);
                break;
            case "send": {
                DeviceEntry to = findDevice(req.optString("to"));
                if (to == null || !to.jid.startsWith(s.account.jid() + "/")) {
                    answer.put("result", "unknown_device");
                } else {
                    deliver(to, s.device.jid, req.optString("body"));
                    if (!to.online)
                        answer.put("result", "offline");
                }
                break;
            }
            case "poll": {
                JSONArray list = new JSONArray();
                for (JSONObject m : s.device.inbox)
                    list.put(m);
                s.device.inbox.clear();
                answer.put("messages", list);
                break;
            }
            case "ping":
            default:
                break;
        }
        return answer;
    }

    JSONObject login(JSONObject req) throws JSONException {
        Account a = null;
        String code = req.optString("code", "");
        if (!code.isEmpty() && !"null".equals(code) && codes.containsKey(code)) {
            a = accounts.get(codes.remove(code));
        } else if ((a = findByToken(code)) == null) {
            // Neither a registered code nor another device's account token (QR login): the
            // user name or e-mail with the password or this device's token.
            a = find(req.optString("email"), req.optString("username"));
            if (a != null) {
                String password = req.optString("password", "");
                String token = req.optString("token", "");
                boolean ok = (!password.isEmpty() && password.equals(a.password))
                        || (a.token != null && a.token.equals(token));
                if (!ok)
                    a = null;
            }
        }
        JSONObject answer = new JSONObject();
        if (a == null) {
            answer.put("result", "wrong_password");
            return answer;
        }
        DeviceEntry d = device(a, req.optString("dname", "device"));
        d.status = req.optString("status", "");
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, new Session(a, d));
        setPresence(sessions.get(sid), true);
        answer.put("result", "ok");
        answer.put("session", sid);
        answer.put("jid", a.jid());
        answer.put("username", a.username);
        answer.put("email", a.email);
        answer.put("first_name", a.firstName);
        answer.put("last_name", a.lastName);
        answer.put("country", a.country);
        if (a.token == null)
            a.token = UUID.randomUUID().toString();
        answer.put("token", a.token);
        answer.put("devices", devices(a));
        answer.put("prefs", new JSONObject());
        return answer;
    }

    Account find(String email, String username) {
        if (email != null && accounts.containsKey(email.toLowerCase()))
            return accounts.get(email.toLowerCase());
        for (Account a : accounts.values())
            if (a.username.equalsIgnoreCase(username))
                return a;
        return null;
    }

    Account findByToken(String token) {
        for (Account a : accounts.values())
            if (a.token != null && a.token.equals(token))
                return a;
        return null;
    }

    DeviceEntry device(Account a, String dname) {
        DeviceEntry d = a.devices.get(dname);
        if (d == null) {
            d = new DeviceEntry();
            d.dname = dname;
            d.jid = a.jid() + "/" + dname;
            d.name = a.username;
            a.devices.put(dname, d);
        }
        return d;
    }

    DeviceEntry findDevice(String jid) {
        for (Account a : accounts.values())
            for (DeviceEntry d : a.devices.values())
                if (d.jid.equals(jid))
                    return d;
        return null;
    }

    void setPresence(Session s, boolean online) {
        s.device.online = online;
        for (DeviceEntry d : s.account.devices.values())
            if (d != s.device && d.online)
                deliver(d, s.device.jid, "presence\n" + (online ? "available" : "unavailable"));
    }

    void deliver(DeviceEntry to, String from, String body) {
        JSONObject m = new JSONObject();
        put(m, "from", from);
        put(m, "body", body);
        to.inbox.add(m);
        to.received.add(m);
    }

    JSONArray devices(Account a) throws JSONException {
        JSONArray list = new JSONArray();
        for (DeviceEntry d : a.devices.values()) {
            JSONObject o = new JSONObject();
            o.put("jid", d.jid);
            o.put("dname", d.dname);
            o.put("name", d.name);
            o.put("os", d.dname.isEmpty() ? "a" : d.dname.substring(d.dname.length() - 1));
            o.put("status", d.online ? "Online" : "Offline");
            o.put("status_params", d.status);
            list.put(o);
        }
        return list;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
