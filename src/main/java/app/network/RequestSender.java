/*
 * Sends Volley requests through one lazily created queue, with or without an auth check, and sends
 * push messages through a persisted retry queue. Authenticated sends stop when auth is disabled
 * and hand the request to TokenRefresher when the stored token is expired, so the returned boolean
 * tells whether the request was queued now. Push sends scan the results for errors. When resending
 * is asked for, payloads that fail for lack of a connection go to resendQueue, which is saved as
 * JSON in preferences and reloaded when the class loads.
 */
package app.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.miladex.base.AppPrefs;
import com.miladex.base.PushMessenger;
import com.miladex.base.TrackViewApp;

import analytics.Analytics;
import com.google.gson.Gson;
import app.navigation.ErrorLogger;
import app.navigation.Logger;
import org.apache.commons.lang3.StringUtils;
import devicesync.FirestoreSync;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
    /**
     * Created on first use by ensureQueue, which every send and cancel method calls before
     * touching it.
     */
    private static RequestQueue requestQueue;

    /**
     * When false, sendAuthenticated drops each request and returns false; changed only through
     * setAuthEnabled.
     */
    private static boolean authEnabled = true;

    private static Gson gson = new Gson();

    public static class Sentinel {}

    /**
     * Mirrored to PREF_RESEND_QUEUE after each enqueueResend, so queued payloads survive a
     * restart.
     */
    private static Queue<JSONObject> resendQueue;

    static DefaultRetryPolicy standardRetryPolicy;
    static DefaultRetryPolicy singleRetryPolicy;
    static DefaultRetryPolicy longRetryPolicy;

    static {
        // Reads the saved payloads once, when the class loads; an empty or missing preference
        // starts an empty queue.
        String resendStr = AppPrefs.getMainPrefs().getString("PREF_RESEND_QUEUE", "");
        if (StringUtils.isEmpty(resendStr)) {
            resendQueue = new LinkedBlockingQueue<>();
        } else {
            Type listType = new TypeToken<LinkedBlockingQueue<JSONObject>>() {
            }.getType();
            resendQueue = gson.fromJson(resendStr, listType);
        }

        // Arguments are timeout in ms, retry count and backoff multiplier: standard starts at 2.5
        // s with three retries and a doubling timeout, single allows one retry at 20 s, long
        // allows three retries from 20 s with doubling.
        standardRetryPolicy = new DefaultRetryPolicy(2500, 3, 2f);
        singleRetryPolicy = new DefaultRetryPolicy(20000, 1, 1f);
        longRetryPolicy = new DefaultRetryPolicy(20000, 3, 2f);
    }

    public static void sendApi(Request request, String tag) {
        sendApiWithRetry(request, false, tag);
    }

    /**
     * Adds the request without an auth check; with shortRetry false the request keeps whatever
     * retry policy it already has.
     */
    public static void sendApiWithRetry(Request request, boolean shortRetry, String tag) {
        ensureQueue();
        Analytics.logEvent("API_REQUEST", tag);
        if (shortRetry) {
            request.setRetryPolicy(singleRetryPolicy);
        }
        requestQueue.add(request);
    }

    public static boolean sendWithAuth(Request request, String tag) {
        return sendWithRetry(request, false, tag);
    }

    public static boolean sendWithRetry(Request request, boolean shortRetry, String tag) {
        return sendAuthenticated(request, false, shortRetry, tag);
    }

    /**
     * Both flags give longRetryPolicy, longRetry alone standardRetryPolicy, shortRetry alone
     * singleRetryPolicy, and neither leaves the request's own policy. Returns true only when the
     * request went into the queue now.
     */
    public static boolean sendAuthenticated(Request request, boolean longRetry, boolean shortRetry, String tag) {
        if (!isAuthEnabled()) {
            Logger.debug("session expired, retry later");
            Analytics.logEvent("AUTH_REQUEST", tag + ":invalidSession");
            return false;
        }
        ensureQueue();
        // An expired token parks the request in TokenRefresher, which starts a refresh and later
        // replays it through sendWithAuth.
        if(TokenRefresher.getInstance().isTokenExpired()) {
            TokenRefresher.getInstance().enqueue(request);
            Analytics.logEvent("AUTH_REQUEST", tag + ":tokenExpired");
            return false;
        }

        if(longRetry && shortRetry) {
            request.setRetryPolicy(longRetryPolicy);
        } else if(longRetry) {
            request.setRetryPolicy(standardRetryPolicy);
        } else if(shortRetry) {
            request.setRetryPolicy(singleRetryPolicy);
        }
        Analytics.logEvent("AUTH_REQUEST", tag);
        requestQueue.add(request);
        return true;
    }

    /**
     * Matches Volley request tags; the tag argument of the send methods here is only used to label
     * analytics events.
     */
    public static void cancelRequests(String tag) {
        ensureQueue();
        requestQueue.cancelAll(tag);
    }

    private static void ensureQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(TrackViewApp.getInstance());
        }
    }

    /**
     * Keeps the status and body of the last error in public fields and logs them with the tag.
     */
    public static class VolleyErrorLogger implements Response.ErrorListener {
        public String tag = "";
        public String errorBody;
        public int errorCode;

        public VolleyErrorLogger(String tag) {
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            errorCode = getErrorStatus(error);
            errorBody = getErrorBody(error);
            // With no response at all, the body is named after the error kind for timeouts and
            // lost connections, and otherwise falls back to the error message.
            if (errorCode == -1) {
                if (error instanceof TimeoutError) {
                    errorBody = "TimeoutError";
                } else if (error instanceof NoConnectionError) {
                    errorBody = "NoConnectionError";
                }
                if (StringUtils.isEmpty(errorBody)) {
                    errorBody = error.getMessage();
                }
            }
            Analytics.logError("ERR_VOLLEY", tag + ":" + errorBody + ":" + errorCode + ":" + error.getMessage());
        }
    }

    /**
     * Returns an empty string when there is no response or no body; a decoding failure is reported
     * and also yields empty.
     */
    public static String getErrorBody(VolleyError error) {
        String errorBody = "";
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            try {
                errorBody = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.report(e);
            }
        }
        return errorBody;
    }

    /**
     * -1 marks errors that carry no network response, such as timeouts.
     */
    public static int getErrorStatus(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            return response.statusCode;
        }
        return -1;
    }

    public static boolean isAuthEnabled() {
        return authEnabled;
    }

    /**
     * Does nothing itself; sendGcm subclasses it and calls super before reading the results.
     */
    public static class JsonResponseListener implements Response.Listener<JSONObject> {
        public JsonResponseListener(String tag) {
        }

        @Override
        public void onResponse(JSONObject response) {
        }
    }


    public static Response.Listener ignoringStringListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // ignore
        }
    };

    /**
     * Returns false only when a result reports NotRegistered, after removing that device; other
     * errors are logged and the loop goes on. A missing results key or a parse failure returns
     * true.
     */
    static boolean handleGcmResults(JSONObject resp, JSONObject payload) {
        if (!resp.has("results")) {
            return true;
        }

        try {
            JSONArray results = resp.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                if (result.has("error")) {
                    String error = result.optString("error");
                    Analytics.logError("ERR_GCM", error);
                    if ("NotRegistered".equals(error)) {
                        removeUnregisteredToken(payload);
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            ErrorLogger.report(e);
        }

        return true;
    }

    static void removeUnregisteredToken(JSONObject data) {
        // Expects data.message to hold JSON after an 11-character prefix; that JSON's to field
        // names the device to delete.
        String message = data.optJSONObject("data").optString("message");
        if (message != null) {
            try {
                String json = message.substring(11);
                JSONObject msg = new JSONObject(json);
                String id = msg.optString("to");
                if (id != null) {
                    FirestoreSync.getInstance().deleteDevice(id);
                }
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }
    }

    /**
     * resend decides whether a NoConnectionError puts the payload back into resendQueue; other
     * errors are only logged. Any exception while building the request is caught and logged as a
     * warning.
     */
    public static void sendGcm(final JSONObject payload, final boolean resend) {
        try {
            final JsonObjectRequest postGcm = new JsonObjectRequest(Request.Method.POST,
                    PushMessenger.getSendUrl(),
                    payload, new JsonResponseListener("gcm") {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    handleGcmResults(response, payload);
                }
            }, new VolleyErrorLogger("gcm") {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if(!resend) {
                        return;
                    }
                    if(error instanceof NoConnectionError) {
                        // queue for future send
                        enqueueResend(payload);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The push endpoint's headers come from PushMessenger instead of Volley's
                    // defaults.
                    return PushMessenger.getHeaders();
                }
            };
            sendApi(postGcm, "sendGcm");

        } catch (Exception e) {
            Logger.warn("Unable to send GCM message. %s", e.toString());
        }
    }

    /**
     * The whole queue is reserialized on each add, so the saved copy matches memory after every
     * enqueue.
     */
    static void enqueueResend(JSONObject event) {
        resendQueue.add(event);
        AppPrefs.saveStringToMain("PREF_RESEND_QUEUE", gson.toJson(resendQueue));
    }

    public static void setAuthEnabled(boolean authEnabled) {
        RequestSender.authEnabled = authEnabled;
    }

    /**
     * The loop ends because sendGcm never re-adds a payload synchronously; payloads that fail
     * again come back later through the error callback, whose enqueueResend saves them after the
     * preference below has been cleared.
     */
    public static void resendQueued() {
        Logger.debug("tryResendRequests %d", resendQueue.size());
        while (!resendQueue.isEmpty()) {
            RequestSender.sendGcm(resendQueue.poll(), true);
        }
        AppPrefs.saveStringToMain("PREF_RESEND_QUEUE", "");
    }
}
