/*
 * Sends a command to another device, or to every device but this one, through a cloud push
 * endpoint with a Volley POST. sendPushToDevice wraps the command with MessageBuilder and calls
 * sendPush. sendPush builds the JSON body only when Volley asks for it, then hands the request to
 * RequestSender.sendWithAuth. A response whose "res" is not "0" goes to handleCloudError instead
 * of the listener. cloudUrl starts as a string resource and is replaced by RemoteConfigManager
 * when remote settings are applied, so each send uses the value current at call time.
 */
package com.miladex.base;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.cybrook.trackview.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.navigation.ErrorLogger;
import app.navigation.Logger;

import app.network.RequestSender;
import app.network.TokenRefresher;

import analytics.Analytics;

import devicesync.FirestoreSync;
import devicesync.MessageBuilder;

import org.apache.commons.lang3.StringUtils;

public class CloudPush {
    public static String cloudUrl = TrackViewApp.getStringRes(R.string.cloud_push_url);

    /**
     * errCode must be empty or numeric; any other text makes parseInt throw NumberFormatException.
     */
    static void handleCloudError(String errCode, String deviceId) {
        // The event is logged before the empty check, so a response with an empty code is still
        // counted.
        Analytics.logEvent("ERR_MSG_CLOUD", errCode);

        if (StringUtils.isEmpty(errCode)) return;

        switch (Integer.parseInt(errCode)) {
            case 2:
                TokenRefresher.logTokenExpiry();
                AppPrefs.saveLongToMain("PREF_LAST_GTOKEN_TIME", 0);
                break;

            case 5:
                FirestoreSync.getInstance().onDocDeleted(deviceId);
                break;

            default:
                break;
        }
    }

    static public void sendPush(final String target, final String cmd, final int expire, boolean sender, final ResponseListener listener) {
        RequestSender.VolleyErrorLogger logger = new RequestSender.VolleyErrorLogger("ERR_MSG_CLOUD");
        String url = cloudUrl;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.info("MessagingProxyManager onResponse %s", response);
                        // optString yields "" when "res" is missing; that is not "0", so
                        // handleCloudError logs the event and returns at its empty check, and the
                        // listener is not called.
                        String errCode = response.optString("res");
                        if (!"0".equals(errCode)) {
                            handleCloudError(errCode, target);
                            return;
                        }

                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, logger) {
            @Override
            public byte[] getBody() {
                JSONObject json = new JSONObject();
                try {
                    json.put("access_token", AppPrefs.getLastOauthToken());
                    json.put("device_id", target);
                    // For the "*" broadcast target, this device's key is listed as excluded, so
                    // the sender does not receive its own command.
                    if ("*".equals(target)) {
                        JSONArray devIds = new JSONArray();
                        devIds.put(DeviceFeatures.getDeviceKey());
                        json.put("excluded_devices", devIds);
                    }
                    json.put("message", cmd);
                    json.put("client", DeviceFeatures.getAppId());
                    // ttl is sent only for a positive expire; sendPushToDevice passes 0, so its
                    // messages carry no ttl.
                    if (expire > 0)
                        json.put("ttl", expire);
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }

                return json.toString().getBytes();
            }
        };

        Logger.info("sendMessage to: %s", target);
        RequestSender.sendWithAuth(request, "sendMessage");
    }

    static public void sendPushToDevice(String target, String cmd, String data) {
        String msg = MessageBuilder.build(target, cmd, data);
        sendPush(target, msg, 0, false, null);
    }

    public interface ResponseListener {
        void onResponse(JSONObject response);
    }
}
