/*
 * Sends data messages through RequestSender.sendGcm and manages this account's Firebase Messaging
 * topic subscription. Every send path ends in sendDataMessage, which wraps the payload as {"to",
 * "data":{"message"}, "priority", "time_to_live"}. Topic sends address the topic set by
 * subscribeTopic; until that runs, getTopic returns null. The request headers are static but are
 * filled only by the constructor.
 */
package com.miladex.base;

import com.google.firebase.messaging.FirebaseMessaging;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.StringHasher;

import app.network.RequestSender;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushMessenger {
    private static Map<String, String> headers;
    private static String topic;
    /**
     * Decoded once at class load with StringHasher's key; the constructor puts it in the
     * Authorization header as "key=" followed by this value.
     */
    public static final String serverKey = StringHasher.decode("6czfwdXu8FfyCzg+QMDBO+TixXa75eD3xbXf8Si3AiVAM/LBVOPw2E3c2L6p9bzv4mDwMF1pVffHY6e25Grax7+t0Pe4xWPUJl5rLMnjVofj1kvZ+NT5xNbF53LEM2RqZeXLTOTV0jbMnd3s7sXOx1zDMUZSVsGxZ7v2rzz43c731sy52C/EAF5sZ9n6doT6yEb+28PRzM4=", StringHasher.getKey());

    public PushMessenger() {
        headers = new HashMap<>();
        headers.put("Authorization", "key=" + serverKey);
        headers.put("Content-Type", "application/json");
    }

    public static Map<String, String> getHeaders() {
        // Returns null until a PushMessenger has been constructed.
        return headers;
    }

    /**
     * The push send endpoint: the "PREF_PUSH_SEND_URL" setting, by default R.string.push_send_url
     * (the push service's replacement on this machine).
     */
    public static String getSendUrl() {
        return AppPrefs.getMainPrefs().getString("PREF_PUSH_SEND_URL",
                TrackViewApp.getStringRes(R.string.push_send_url));
    }

    public static String getTopic() {
        return topic;
    }

    public static void sendBlankMessage() {
        sendToTopicFlagged("", "", false);
    }

    public static boolean sendMessage(String receiver, String payload) {
        return sendDataMessage(receiver, payload, 0, false);
    }

    public static boolean sendDataMessage(String receiver, String payload, int timeToLive, boolean highPriority) {
        try {
            // Only the length is logged, not the payload; an empty or null payload logs 0.
            int strLen = StringUtils.isEmpty(payload) ? 0 : payload.length();
            Logger.info("send gcm message size %d", strLen);
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("message", payload);
            message.put("to", receiver);
            message.put("data", data);
            // Priority is "high" in every message; highPriority is passed separately to sendGcm.
            message.put("priority", "high");
            message.put("time_to_live", timeToLive);
            RequestSender.sendGcm(message, highPriority);
            // true means the message reached sendGcm without an exception; any exception is logged
            // and yields false.
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public static boolean sendToTopic(String cmd, String payload) {
        return sendToTopicFlagged(cmd, payload, true);
    }

    public static boolean sendToTopicFlagged(String cmd, String data, boolean important) {
        // cmd and data are joined with no separator, e.g. "ping" and "42" give "ping42".
        return sendMessage(getTopic(), cmd + data);
    }

    public static void subscribeTopic() {
        if (!DeviceFeatures.hasFullAccess()) return;

        String lastEmail = AppPrefs.getLastEmail();
        if (StringUtils.isEmpty(lastEmail)) return;

        topic = "/topics/" + lastEmail.replace("@", "%");
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        Logger.info("FCM subscribe to topic %s", topic);
    }

    public static void unsubscribeTopic() {
        if (!DeviceFeatures.hasFullAccess() || StringUtils.isEmpty(topic)) return;

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        Logger.info("GCM unsubscribe to topic %s", topic);
    }

    public void refreshTopic() {
        subscribeTopic();
    }
}
