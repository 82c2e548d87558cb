package com.miladex.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.navigation.Logger;
import com.miladex.service.GcmService;

/**
 * The command channel between the account's devices. A command is text: its name on the first
 * line, then its arguments one a line ("call\nvideo"). Commands go through the account server
 * ({@code <server>/send}); {@link MessageManager} fetches the ones sent to this device.
 * It also answers the call engine's local queries (video status, licences) and keeps the relay
 * server the remote config names.
 */
public class CallCommand {

    public String name;
    private final List<String> args = new ArrayList<>();

    private static String relayServer;
    private static String relayToken;
    private static String videoStatus = "";

    public static CallCommand parse(String text) {
        CallCommand cmd = new CallCommand();
        if (text == null) {
            cmd.name = "";
            return cmd;
        }
        String[] lines = text.split("\n");
        cmd.name = lines.length == 0 ? "" : lines[0].trim();
        for (int i = 1; i < lines.length; i++)
            cmd.args.add(lines[i]);
        return cmd;
    }

    /** The i-th argument, or null. */
    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    public int argInt(int i) {
        try {
            return Integer.parseInt(arg(i).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** All arguments joined by spaces. */
    public String rest() {
        return String.join(" ", args);
    }

    /** Sends a command to another device of the account; dropped while signed out. */
    public static void send(final String jid, final String command) {
        final VieApplication app = VieApplication.get();
        if (app == null || !app.isLoggedIn() || app.getSessionId() == null) {
            Logger.info("send %s to %s dropped: signed out", command, jid);
            return;
        }
        final JSONObject req = new JSONObject();
        try {
            req.put("session", app.getSessionId());
            req.put("from", app.getSelfJid());
            req.put("to", jid);
            req.put("body", command);
        } catch (JSONException e) {
            return;
        }
        app.messageManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionClient.post("send", req);
                } catch (IOException e) {
                    Logger.info("send failed: %s", e.toString());
                }
            }
        });
    }

    /** Asks a device whether it is still there; it answers "ack". */
    public static void ping(String jid) {
        send(jid, "ping");
    }

    /**
     * Asks the server whether the session is still alive. An answer cancels the ping timeout
     * (GcmService); without one the timeout signs in again.
     */
    public static void sendPing() {
        final VieApplication app = VieApplication.get();
        if (app == null || app.getSessionId() == null)
            return;
        final JSONObject req = new JSONObject();
        try {
            req.put("session", app.getSessionId());
        } catch (JSONException e) {
            return;
        }
        app.messageManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = SessionClient.post("ping", req);
                    if ("ok".equals(answer.optString("result"))) {
                        app.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                GcmService.cancelPingTimeout();
                            }
                        });
                    }
                } catch (IOException e) {
                    Logger.info("ping failed: %s", e.toString());
                }
            }
        });
    }

    /** A local query to the call engine: "get_video_status" gives "width height fps". */
    public static String query(String what) {
        if ("get_video_status".equals(what))
            return videoStatus;
        return "";
    }

    static void setVideoStatus(String status) {
        videoStatus = status == null ? "" : status;
    }

    /** A JSON request to the call engine; "GetLicense" lists its licences (none here). */
    public static String execute(String json) {
        try {
            String type = new JSONObject(json).optString("type");
            if ("GetLicense".equals(type))
                return "[]";
        } catch (JSONException e) {
            Logger.info("execute: bad request");
        }
        return "";
    }

    public static void setRelayServer(String server, String token) {
        relayServer = server;
        relayToken = token;
    }

    public static String getRelayServer() {
        return relayServer;
    }

    public static String getRelayToken() {
        return relayToken;
    }

    /** A string setting for the call engine; "vb_token" is the relay token (sent in the update info's config). */
    public static void putString(String value, String key) {
        if ("vb_token".equals(key))
            relayToken = value;
    }
}
