/*
 * Receives Firebase push messages for a signed-in user and handles them on the main thread
 * according to their text prefix. A roster message starts a delayed membership check that can ping
 * the server. pingServer sends the ping and arms a timeout that forces a new login unless
 * cancelPingTimeout runs first. Signaling messages go to FirestoreSync, and recording add or
 * delete messages from other users become EventBus events when auto upload is allowed. All timers
 * share one main-looper Handler and some static flags, and the Firebase token is cached in a
 * static field and in AppPrefs.
 */
package com.miladex.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miladex.base.CallCommand;
import com.miladex.base.PushMessenger;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.login.NicknameUtils;
import com.miladex.storage.PrefUsageCounter;
import com.miladex.storage.SecondaryUsageCounter;

import analytics.Analytics;

import devicesync.FirestoreSync;

import events.EventBus;
import events.RecordingDeleteEvent;
import events.RecordingEvent;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

import app.navigation.Logger;

import org.apache.commons.lang3.StringUtils;

public class GcmService extends FirebaseMessagingService {
    /**
     * In-memory copy of the token. onNewToken fills it, and getGcmToken loads it from AppPrefs
     * when it is still null.
     */
    private static String gcmToken;
    /**
     * The roster check, the ping timeout, the no-receive report and each incoming message are
     * posted to this single main-looper handler. The cancel methods remove the tasks from it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents pings from stacking. It is set when a timeout is armed and cleared only by
     * cancelPingTimeout.
     */
    private static boolean pingScheduled = false;
    /**
     * Latest roster message, read later by rosterCheckTask. A newer roster message replaces it
     * before the 1 s delay restarts.
     */
    private static String pendingRosterMessage;

    /**
     * Skips the 9-character "rosters::" prefix and tests whether the rest starts with the current
     * JID, meaning the current user is listed first.
     */
    private static boolean isRosterForCurrentUser(String msg) {
        String roster = msg.substring(9);
        if (roster == null)
            return false;
        return roster.startsWith(VieApplication.getCurrentJid());
    }

    /**
     * Splits the body on newlines and looks for a line exactly equal to the current JID. For
     * example, "rosters::a\nb" with JID "b" gives ["a","b"] and returns true.
     */
    private static boolean isUserInRoster(String msg) {
        String strRoster = msg.substring(9);
        String[] peers = strRoster.split("\n");
        List<String> roster = Arrays.asList(peers);
        return roster.contains(VieApplication.getCurrentJid());
    }

    /**
     * Runs 1 s after a roster message that does not start with the current JID. If no line matches
     * the JID, the server is pinged with the call-dependent timeout.
     */
    private static Runnable rosterCheckTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("Handle gcm roster message");

            if (!isUserInRoster(pendingRosterMessage)) {
                pingServer(getPingTimeout(), "JidNotInGcm");
            }
        }
    };

    /**
     * Fires when cancelPingTimeout has not run within the ping timeout. It removes both pending
     * checks, which also resets pingScheduled, then forces a login. If a call is active, the call
     * state is logged and an error is reported first.
     */
    private static Runnable pingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelRosterCheck();
            cancelPingTimeout();

            Logger.info("ping timeout, force login");

            VieApplication app = (VieApplication) TrackViewApp.getInstance();
            if (app.isCallActive()) {
                Logger.info("PingTimeout force login, call requested: %b, call running: %b", app.isOutgoingCall(), app.isCallAccepted());
                Analytics.reportError("ERR_LOGIN_DURING_CALL", "GcmPingTimeout");
            }
            app.login("PingTimeout");
        }
    };

    /**
     * Callback for the token request made in onCreate. A failed task only logs an analytics event.
     * A successful result is cached through onNewToken.
     */
    private void onTokenTaskComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Analytics.logEvent("FCM_token_failed");
            return;
        }
        String token = task.getResult();
        onNewToken(token);
    }

    public static void pingServer(int timeout, String reason) {
        // Cap the timeout at 30 seconds
        if (timeout > 30000) {
            Analytics.reportIssue("ERR_PING_TIMEOUT", Integer.toString(timeout));
            timeout = 30000;
        }

        Logger.info("Ping server with timeout %d, reason %s", timeout, reason);
        // While a ping is still waiting for its timeout, further calls return here, so at most one
        // timeout is pending. The cap above is still applied and reported first.
        if (pingScheduled) {
            return;
        }
        CallCommand.sendPing();
        mainHandler.postDelayed(pingTimeoutTask, timeout);
        pingScheduled = true;
    }

    private static Runnable noRecvTask = new Runnable() {
        @Override
        public void run() {
            // Reports the device model and SDK level when the 10 s wait from scheduleNoRecvCheck
            // ends without any push. handleGcmMessage removes this task.
            Analytics.reportIssue("ERR_NO_GCM_RECV", Build.MODEL + "-" + Build.VERSION.SDK_INT);
        }
    };

    public static void scheduleNoRecvCheck() {
        mainHandler.postDelayed(noRecvTask, 10000);
    }

    public static void cancelPingTimeout() {
        // Clearing pingScheduled together with removing the task lets the next pingServer call
        // send a fresh ping.
        mainHandler.removeCallbacks(pingTimeoutTask);
        pingScheduled = false;
    }

    public static void cancelRosterCheck() {
        mainHandler.removeCallbacks(rosterCheckTask);
    }

    public static int getPingTimeout() {
        VieApplication app = (VieApplication) TrackViewApp.getInstance();
        // 10 s while a call is active, 1 s otherwise.
        return app.isCallActive() ? 10000 : 1000;
    }

    static public String getGcmToken() {
        if (gcmToken == null) {
            gcmToken = AppPrefs.getFirebaseToken();
        }
        return gcmToken;
    }

    public void handleGcmMessage(String from, String msg) {
        Logger.info("GCM From: %s, message size: %d", from, StringUtils.isEmpty(msg) ? 0 : msg.length());

        // Any incoming message, even an empty one, counts as received and cancels the no-receive
        // report.
        mainHandler.removeCallbacks(noRecvTask);

        PushMessenger.getTopic();
        // Messages with no sender or no body are dropped, but only after the cancel above.
        if (StringUtils.isEmpty(from) || StringUtils.isEmpty(msg)) {
            return;
        }

        if (msg.startsWith("rosters::")) {
            TrackViewApp.acquirePartialLock(10000);

            // The lock is taken before these early returns, so a roster message takes it even when
            // no check is scheduled.
            if (StringUtils.isEmpty(VieApplication.getCurrentJid()))
                return;

            // A roster that begins with the current user needs no check.
            if (isRosterForCurrentUser(msg))
                return;

            // Cancelling first means only the latest roster is checked, 1 s after it arrives.
            cancelRosterCheck();
            pendingRosterMessage = msg;

            mainHandler.postDelayed(rosterCheckTask, 1000);
        } else if (msg.startsWith("cmd::")) {
            msg = msg.substring(5);
        } else if (msg.startsWith("signaling::")) {
            msg = msg.substring(11);
            FirestoreSync.getInstance().handleSignal(msg);
        } else if (msg.startsWith("new_recording::")) {
            // The body after the 15-character prefix is sender&&&fileKey. For example,
            // "new_recording::bob&&&k1" gives ["bob","k1"]. Bodies with fewer than two parts are
            // ignored, and messages whose sender equals the stripped nickname are skipped.
            String[] parts = msg.substring(15).split("&&&");
            if (parts.length > 1) {
                String fromUser = parts[0];
                String fileKey = parts[1];
                if (!NicknameUtils.getStrippedNickname().equals(fromUser)) {
                    if (AppPrefs.canAutoUpload()) {
                        // This branch counts the key in SecondaryUsageCounter, while the
                        // local-recording branch below uses PrefUsageCounter.
                        SecondaryUsageCounter.getInstance().increment(fileKey);
                        EventBus.post(new RecordingEvent("new_recording::", fileKey));
                    }
                }
            }
        } else if (msg.startsWith("new_loc_recording::")) {
            // new_loc_recording::A&&&B
            // A -> user jid
            // B -> file id
            String[] parts = msg.substring(19).split("&&&");
            if (parts.length > 1) {
                String fromUser = parts[0];
                String fileKey = parts[1];
                if (!NicknameUtils.getStrippedNickname().equals(fromUser)) {
                    if (AppPrefs.canAutoUpload()) {
                        PrefUsageCounter.getInstance().increment(fileKey);
                        EventBus.post(new RecordingEvent("new_loc_recording::", fileKey));
                    }
                }
            }
        } else if (msg.startsWith("delete_recording::")) {
            // delete_recording::A&&&B
            // A -> user jid
            // B -> file id
            String[] parts = msg.substring(18).split("&&&");
            if (parts.length > 1) {
                String fromUser = parts[0];
                String deleteFileKey = parts[1];
                if (!NicknameUtils.getStrippedNickname().equals(fromUser)) {
                    if (AppPrefs.canAutoUpload()) {
                        EventBus.post(new RecordingDeleteEvent("delete_recording::", deleteFileKey));
                    }
                }
            }
        } else if (msg.startsWith("delete_loc_recording::")) {
            // delete_loc_recording::A&&&B
            // A -> user jid
            // B -> file id
            String[] parts = msg.substring(22).split("&&&");
            if (parts.length > 1) {
                String fromUser = parts[0];
                String deleteFileKey = parts[1];
                if (!NicknameUtils.getStrippedNickname().equals(fromUser)) {
                    if (AppPrefs.canAutoUpload()) {
                        EventBus.post(new RecordingDeleteEvent("delete_loc_recording::", deleteFileKey));
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Without stored credentials every push is ignored, so no timer or event starts for a
        // signed-out user.
        if (!AppPrefs.hasStoredCredentials())
            return;

        final String from = message.getFrom();
        // Only the "message" data entry is read. If it is missing the value is null, and
        // handleGcmMessage drops it as empty.
        final String strMessage = message.getData().get("message");

        // withArgs copies the sender and text into the Runnable's own fields. The Runnable is then
        // posted so handling happens on the main thread instead of the Firebase callback thread.
        final Runnable receiveProcess = new Runnable() {
            String from;
            String msg;

            public Runnable withArgs(String from, String msg) {
                this.from = from;
                this.msg = msg;
                return this;
            }

            @Override
            public void run() {
                handleGcmMessage(from, msg);
            }
        }.withArgs(from, strMessage);
        mainHandler.post(receiveProcess);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Requests the current token when the service starts, so it is cached even if onNewToken
        // never runs.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onTokenTaskComplete);

    }

    @Override
    public void onNewToken(String token) {
        Logger.info("onNewToken");
        // Updates both the static cache and the stored copy, so getGcmToken still returns the
        // token after a process restart.
        gcmToken = token;
        AppPrefs.setFirebaseToken(token);
    }
}
