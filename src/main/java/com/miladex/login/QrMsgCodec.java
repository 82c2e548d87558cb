package com.miladex.login;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.miladex.base.AppPrefs;
import com.miladex.login.qrMsg.ConfirmMsg;
import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.login.qrMsg.LoginMsg;

import analytics.Analytics;

import events.EventBus;
import events.QrLoginFailEvent;
import events.QrLoginSuccessEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * The JSON messages of QR login. The QR code carries a list of ConnectionMsg (socket first, then
 * MQTT), URL-encoded after the "qr=" of the code's page address. The scanning phone answers with a
 * LoginMsg holding its login code, and the QR device confirms with a ConfirmMsg.
 */
public class QrMsgCodec {
    /** Build switch for QR login; every QrLoginController method does nothing while it is false. */
    public static boolean enabled = true;

    private static final Gson gson = new Gson();

    public static String toEncodedJson(List<ConnectionMsg> connections) {
        try {
            return URLEncoder.encode(gson.toJson(connections), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ConnectionMsg buildDeviceConnectionMsg(SocketLoginServer server) {
        ConnectionMsg msg = new ConnectionMsg();
        msg.p = ConnectionMsg.TYPE_SOCKET;
        msg.s = server.getIpAddress();
        msg.pt = server.getPort();
        return msg;
    }

    public static ConnectionMsg buildConnectionMsg(QrLoginClient client) {
        ConnectionMsg msg = new ConnectionMsg();
        msg.p = ConnectionMsg.TYPE_MQTT;
        msg.s = client.getHost();
        msg.tp = client.getTopic();
        return msg;
    }

    /**
     * Reads the connection list from a scanned code: either the whole page address with "qr=" or
     * the encoded list alone. Returns null when the text holds no valid, non-empty list.
     */
    public static List<ConnectionMsg> parseConnectionList(String scanned) {
        if (scanned == null) {
            return null;
        }
        String encoded = scanned;
        int at = scanned.indexOf("qr=");
        if (at >= 0) {
            encoded = scanned.substring(at + 3);
        }
        try {
            String json = URLDecoder.decode(encoded, "UTF-8");
            List<ConnectionMsg> list = gson.fromJson(json, new TypeToken<List<ConnectionMsg>>() {}.getType());
            if (list == null || list.isEmpty()) {
                return null;
            }
            for (ConnectionMsg msg : list) {
                if (msg == null || msg.s == null || (!msg.isSocketConfig() && !msg.isMqttConfig())) {
                    return null;
                }
            }
            return list;
        } catch (JsonSyntaxException | IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public static LoginMsg parseLoginMsg(String json) {
        LoginMsg msg = fromJson(json, LoginMsg.class);
        if (msg == null || msg.c == null || msg.c.isEmpty()) {
            return null;
        }
        return msg;
    }

    /**
     * The scanning phone's message: the login code of its session, and on the MQTT path its own
     * topic for the answer.
     */
    public static String buildLoginMsg(boolean socket, String replyTopic) {
        LoginMsg msg = new LoginMsg();
        msg.c = AppPrefs.getLastOauthToken();
        msg.tp = socket ? null : replyTopic;
        return gson.toJson(msg);
    }

    public static String buildConfirmMsg(boolean loggedIn, boolean socket, String topic) {
        ConfirmMsg msg = new ConfirmMsg();
        msg.r = loggedIn ? 1 : 0;
        msg.tp = socket ? null : topic;
        return gson.toJson(msg);
    }

    public static ConfirmMsg parseConfirmMsg(String json) {
        return fromJson(json, ConfirmMsg.class);
    }

    /**
     * Ends the scanning side: a confirmed login posts QrLoginSuccessEvent, anything else (no or
     * unreadable answer, login refused) QrLoginFailEvent. The result is logged as 0 or 1.
     */
    public static void handleConfirmResult(ConfirmMsg msg) {
        if (msg != null && msg.isLoggedIn()) {
            Analytics.logEvent("QR_LOGIN_RESULT", 0);
            EventBus.post(new QrLoginSuccessEvent());
        } else {
            Analytics.logEvent("QR_LOGIN_RESULT", 1);
            EventBus.post(new QrLoginFailEvent());
        }
    }

    private static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
