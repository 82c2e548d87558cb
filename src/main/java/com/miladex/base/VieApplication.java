package com.miladex.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;


import events.LoginEvent;
import com.miladex.main.devices.Device;
import com.miladex.model.DaoHelper;
import com.miladex.model.MessageDelay;
import com.miladex.remote.DeviceStatus;
import com.miladex.service.MainService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.navigation.Logger;
import app.route.LocationHistoryManager;
import com.miladex.geofencing.GeofenceManager;
import app.navigation.Navigator;
import app.network.NetworkMonitor;
import devicesync.FirestoreSync;
import events.CallAcceptedEvent;
import events.CommandReceivedEvent;
import events.EventBus;
import events.LoginChangeEvent;
import events.LoginStateEvent;
import events.MessageEvent;
import events.MessagesChangedEvent;
import messaging.AlertFormatter;
import notifications.NotificationFactory;
import events.ServerChangeEvent;

/**
 * The application and the session core: signs the account in to the account server
 * ({@link SessionClient}), keeps the roster in {@link AppSession}, carries commands between the
 * account's devices ({@link CallCommand}, delivered by {@link MessageManager}), keeps the call
 * state of this device, and owns the local database ({@link #daoHelper}).
 */
public class VieApplication extends TrackViewApp {

    /** The domain of every jid of the service. */
    public static final String DOMAIN = "trackview";

    /** How long a sign-in may take before it is tried again. */
    static final int LOGIN_TIMEOUT_MS = 30 * 1000;

    public static DaoHelper daoHelper;
    /** The address of a local account server ("host:port"); "" uses the configured one. */
    public static String localServer = "";
    /** A browser sign-in started by this app is waiting for its code (LoginCallbackActivity). */
    public static boolean sessionFlag;
    /** A sign-in code handed over by the browser sign-in; sent with the next login. */
    public static String loginExtra;

    private static String currentJid;

    /**
     * Location is shared only while the app is in use, so fine location is enough and background
     * location is not asked for (PermissionManager.hasFineLocation).
     */
    public boolean fineLocationOnly;
    public MessageManager messageManager;

    final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean loggedIn;
    private volatile boolean connecting;
    private volatile boolean initialized;
    private int loginAttempt;
    private String sessionId;

    // call state
    private String callPeer;
    private String callerJid;
    private boolean outgoingCall;
    private boolean callAccepted;
    private boolean audioSend = true;
    private boolean videoSend = true;
    private boolean pushToTalk;
    private boolean llpMode;
    private final Set<String> llpDevices = new HashSet<>();

    private final Runnable loginTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.info("login timeout");
            connecting = false;
            login("LoginTimeout");
        }
    };

    private final Runnable monitorCheck = new Runnable() {
        @Override
        public void run() {
            reportStatus();
        }
    };

    public static VieApplication get() {
        return (VieApplication) TrackViewApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A new process starts with no session.
        currentJid = null;
        loginExtra = null;
        sessionFlag = false;
        AppSession.getInstance().reset();
        localServer = AppPrefs.getMainPrefs().getString("PREF_VB_LOCAL_SERVER", "");
        if (daoHelper != null)
            daoHelper.close();
        daoHelper = new DaoHelper(this);
        messageManager = new MessageManager(this);
        backgroundListener = FirestoreSync.getInstance();

        NetworkMonitor.registerReceiver(this);
        RemoteConfigManager.getInstance().init();
        new PushMessenger();
        // App-open ads: shown when the app comes to the foreground (ProcessLifecycleOwner).
        new com.miladex.ads.AppOpenManager(this);
        // Location history left on keeps recording after a restart.
        app.route.LocationHistoryManager.getInstance().resumeIfEnabled();

        // TrackViewApp's callbacks (registered first) count the started activities; the app
        // comes to the foreground when the count leaves 0 and goes to the background at 0.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            boolean wasForeground;

            @Override
            public void onActivityStarted(Activity activity) {
                if (!wasForeground && appInForeground) {
                    wasForeground = true;
                    onAppForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (wasForeground && !appInForeground) {
                    wasForeground = false;
                    onAppBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        initialized = true;

        if (AppPrefs.hasStoredCredentials()) {
            LocationHistoryManager.getInstance().resumeIfEnabled();
            GeofenceManager.getInstance().init();
            login("AppInit");
        }
    }

    // ---- names ----

    /** The account's bare jid (user@domain); "" before a sign-in. */
    public static String getCurrentJid() {
        if (currentJid == null) {
            String username = AppPrefs.getLastUsername();
            return (username == null || username.isEmpty()) ? "" : username + "@" + DOMAIN;
        }
        return currentJid;
    }

    /** The host of the account server, which also serves the sign-up and password pages. */
    public static String getWebDomain() {
        return SessionClient.getServerHost();
    }

    /** The user name an e-mail address signs in under: its local part, lower case. */
    public static String usernameFromEmail(String email) {
        String e = normalizeEmail(email);
        int at = e.indexOf('@');
        return at < 0 ? e : e.substring(0, at);
    }

    public static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    /** The service address a bare user name stands for. */
    public static String emailFromUsername(String username) {
        return normalizeEmail(username) + "@" + DOMAIN;
    }

    /** Drops the session before a new sign-in from the login form. */
    public static void prepareLogin() {
        VieApplication app = get();
        if (app != null)
            app.clearLogin();
        currentJid = null;
        AppSession.getInstance().reset();
    }

    /** This device's name in the account: its model plus the operating-system code "a". */
    public static String getSelfDname() {
        String nick = AppPrefs.getLastNickname();
        if (nick == null || nick.isEmpty()) {
            nick = Build.MODEL + "a";
            AppPrefs.setLastNickname(nick);
        }
        return nick;
    }

    // ---- login ----

    /** A sign-in the user asked for (login form). */
    public void startLogin(String reason) {
        loginAttempt = 0;
        login(reason);
    }

    /**
     * Signs in with the stored account (or a pending browser code). Does nothing without either,
     * or while a sign-in is already under way.
     */
    public void login(final String reason) {
        if (reason.startsWith("SwitchServer") && connecting) {
            // A server switch replaces a sign-in under way.
            clearLogin();
        }
        final String code = loginExtra != null ? loginExtra : AppPrefs.getLoginCode();
        if (!AppPrefs.hasStoredCredentials() && code == null) {
            Logger.info("login %s: no credentials", reason);
            return;
        }
        if (connecting) {
            Logger.info("login %s: already connecting", reason);
            return;
        }
        Logger.info("login %s", reason);
        connecting = true;
        loginAttempt++;
        handler.removeCallbacks(loginTimeout);
        handler.postDelayed(loginTimeout, LOGIN_TIMEOUT_MS);

        final JSONObject req = new JSONObject();
        try {
            req.put("email", AppPrefs.getLastEmail());
            req.put("username", AppPrefs.getLastUsername());
            req.put("password", AppPrefs.getPassword());
            req.put("token", AppPrefs.getLastOauthToken());
            req.put("code", code);
            req.put("dname", getSelfDname());
            req.put("reason", reason);
            req.put("status", selfStatus());
        } catch (JSONException e) {
            // cannot happen with string values
        }
        messageManager.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = SessionClient.post("login", req);
                } catch (IOException e) {
                    Logger.info("login failed: %s", e.toString());
                    answer = null;
                }
                final JSONObject result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(result, code, reason);
                    }
                });
            }
        });
    }

    /** The server's answer to a sign-in; null when it could not be reached. */
    void onLoginResult(JSONObject answer, String code, String reason) {
        handler.removeCallbacks(loginTimeout);
        connecting = false;
        boolean switchingServer = reason.startsWith("SwitchServer");
        if (answer == null) {
            // No answer: the login timeout tries again.
            handler.postDelayed(loginTimeout, LOGIN_TIMEOUT_MS);
            EventBus.post(new LoginEvent("NETWORK_ERROR"));
            if (switchingServer)
                onServerChanged(false);
            return;
        }
        String result = answer.optString("result");
        if (!"ok".equals(result)) {
            if (switchingServer)
                onServerChanged(false);
            loggedIn = false;
            if (code != null && code.equals(loginExtra))
                loginExtra = null;
            AppPrefs.setLoginCode(null);
            Logger.info("login refused: %s", result);
            EventBus.post(new LoginEvent("WRONG_PASSWORD"));
            EventBus.post(new LoginChangeEvent(false));
            return;
        }

        loginExtra = null;
        AppPrefs.setLoginCode(null);
        sessionId = answer.optString("session");
        currentJid = answer.optString("jid");
        AppPrefs.setLastUsername(answer.optString("username"));
        AppPrefs.setLastEmail(answer.optString("email"));
        String token = answer.optString("token", "");
        if (!token.isEmpty())
            AppPrefs.saveOauthToken(token);
        AppPrefs.setUserName(answer.optString("first_name"), answer.optString("last_name"));
        AppPrefs.setCachedSessionId(sessionId);
        AppSession.setIpCountry(answer.optString("country"));

        AppSession session = AppSession.getInstance();
        AppSession.User user = new AppSession.User();
        user.username = AppPrefs.getLastUsername();
        user.email = AppPrefs.getLastEmail();
        user.jid = currentJid;
        user.firstName = AppPrefs.getUserFirstName();
        user.lastName = AppPrefs.getUserLastName();
        session.setCurrentUser(user);
        session.setPreferences(answer.optJSONObject("prefs"));

        Device self = new Device();
        self.jid = getSelfJid();
        self.model = getSelfDname();
        self.name = user.username;
        self.type = 1;
        self.deviceId = DeviceFeatures.getUniqueId();
        session.setSelfDevice(self);
        session.setRoster(answer.optJSONArray("devices"), self.jid);

        loggedIn = true;
        messageManager.start();
        sendDelayedMessages();
        PushMessenger.subscribeTopic();
        if (DeviceFeatures.isPlayServicesAllowed())
            FirestoreSync.getInstance().sync();
        GeofenceManager.getInstance().init();

        EventBus.post(new LoginEvent("LOGIN_SUCCESSFUL"));
        EventBus.post(new LoginChangeEvent(true));
        EventBus.post(new LoginStateEvent(true));
        if (switchingServer)
            onServerChanged(true);
    }

    /** This device's full jid. */
    public String getSelfJid() {
        return getCurrentJid() + "/" + getSelfDname();
    }

    String getSessionId() {
        return sessionId;
    }

    /** Ends the session on this device (logout, a new sign-in). The stored account stays. */
    public void clearLogin() {
        handler.removeCallbacks(loginTimeout);
        boolean wasLoggedIn = loggedIn;
        final String oldSession = sessionId;
        loggedIn = false;
        connecting = false;
        sessionId = null;
        resetCallState();
        if (messageManager != null) {
            messageManager.stop();
            if (oldSession != null) {
                messageManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject req = new JSONObject();
                            req.put("session", oldSession);
                            SessionClient.post("logout", req);
                        } catch (IOException | JSONException e) {
                            Logger.info("logout failed: %s", e.toString());
                        }
                    }
                });
            }
        }
        if (wasLoggedIn) {
            EventBus.post(new LoginChangeEvent(false));
            EventBus.post(new AppEvents.SessionEndedEvent());
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The application has finished starting (database, receivers, remote config). */
    public boolean isInitialized() {
        return initialized;
    }

    public void cancelLoginTimeout() {
        handler.removeCallbacks(loginTimeout);
    }

    /** Cancels the wake-up alarm of the main service (Navigator.scheduleServiceWakeup). */
    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, MainService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (am != null && pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }

    /** Reports this device's status to the account soon (a setting changed). */
    public void scheduleMonitorCheck() {
        handler.removeCallbacks(monitorCheck);
        handler.postDelayed(monitorCheck, 1000);
    }

    /** Sends this device's status to the account server. */
    void reportStatus() {
        if (!loggedIn)
            return;
        final JSONObject req = new JSONObject();
        try {
            req.put("session", sessionId);
            req.put("jid", getSelfJid());
            req.put("status", selfStatus());
        } catch (JSONException e) {
            return;
        }
        messageManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionClient.post("status", req);
                } catch (IOException e) {
                    Logger.info("status report failed: %s", e.toString());
                }
            }
        });
    }

    String selfStatus() {
        try {
            DeviceStatus status = new DeviceStatus();
            status.refresh();
            return status.toQueryString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Asks the server for the roster again; the answer replaces it. */
    void requestRoster(String reason) {
        if (!loggedIn)
            return;
        final JSONObject req = new JSONObject();
        try {
            req.put("session", sessionId);
            req.put("reason", reason);
        } catch (JSONException e) {
            return;
        }
        messageManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject answer = SessionClient.post("roster", req);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRoster(answer);
                        }
                    });
                } catch (IOException e) {
                    Logger.info("roster failed: %s", e.toString());
                }
            }
        });
    }

    void onRoster(JSONObject answer) {
        if (!"ok".equals(answer.optString("result"))) {
            // The session is gone on the server: sign in again.
            loggedIn = false;
            login("SessionExpired");
            return;
        }
        AppSession.getInstance().setRoster(answer.optJSONArray("devices"), getSelfJid());
    }

    /**
     * The location permissions changed (granted at start or in the settings): this device's
     * status, which says whether its location can be shared, goes out again.
     */
    public void refreshLocationServices() {
        Logger.info("refreshLocationServices fineLocationOnly=%b", fineLocationOnly);
        scheduleMonitorCheck();
    }

    /** Alerts stored while offline or signed out go out once signed in again. */
    void sendDelayedMessages() {
        if (daoHelper == null)
            return;
        List<MessageDelay> delayed = daoHelper.loadMessageDelays();
        String username = AppPrefs.getLastUsername();
        for (MessageDelay d : delayed) {
            if (username.equals(d.getUsername()))
                sendAlert(d.getType(), d.getText());
            daoHelper.deleteMessageDelay(d.getId());
        }
    }

    /** Sends an alert of this device to every other device of the account. */
    public static void sendAlert(int type, String text) {
        for (String jid : AppSession.getInstance().getRoster().keySet())
            CallCommand.send(jid, "alert\n" + type + "\n" + (text == null ? "" : text));
    }

    // ---- incoming messages (MessageManager) ----

    /** A message from another device of the account (on the main thread). */
    void onMessage(String from, String body) {
        if (body == null)
            return;
        CallCommand cmd = CallCommand.parse(body);
        String name = cmd.name;
        Logger.info("message from %s: %s", from, name);
        if ("presence".equals(name)) {
            AppSession.getInstance().setPresence(from, "available".equals(cmd.arg(0)));
            return;
        }
        if ("status".equals(name)) {
            AppSession.getInstance().setDeviceStatus(from, new DeviceStatus(cmd.arg(0)));
            return;
        }
        if ("roster".equals(name)) {
            requestRoster("Pushed");
            return;
        }
        if ("accessdenied".equals(name)) {
            EventBus.post(new AppSession.AccessNotPermittedEvent(from));
            return;
        }
        // Location requests and answers, remote settings.
        if (com.miladex.remote.RemoteCommands.handle(from, name, cmd.arg(0)))
            return;
        if ("ping".equals(name)) {
            CallCommand.send(from, "ack");
        }
        if ("call".equals(name)) {
            onIncomingCall(from, !"audio".equals(cmd.arg(0)));
            return;
        }
        if ("accept".equals(name) && outgoingCall && from.equals(callPeer)) {
            callAccepted = true;
            EventBus.post(new CallAcceptedEvent());
        }
        if ("userhangup".equals(name) && (from.equals(callPeer) || from.equals(callerJid))) {
            resetCallState();
            // The other side of a two-way call hung up: its call screen closes.
            EventBus.post(new com.miladex.call.VideoCallActivity.CallEndedEvent());
        }
        if ("alert".equals(name) && daoHelper != null) {
            onAlert(from, cmd.argInt(0), cmd.arg(1));
        }
        if ("videostatus".equals(name)) {
            CallCommand.setVideoStatus(cmd.rest());
        }
        EventBus.post(new CommandReceivedEvent(from, body));
        EventBus.post(new MessageEvent(body));
    }

    /**
     * An alert of another device: kept for the Messages tab and, unless alert notifications are
     * muted, shown as a notification that opens that tab.
     */
    void onAlert(String from, int type, String text) {
        String dname = AppSession.getInstance().getDname(from);
        daoHelper.insertMessage(dname, type, text);
        EventBus.post(new MessagesChangedEvent());
        if (!AppPrefs.isMuteNotif()) {
            NotificationFactory.show(NotificationFactory.buildAlertNotification(this,
                    DeviceNames.getDisplayName(from), AlertFormatter.format(type, text)),
                    0, NotificationFactory.ALERT_NOTIFICATION_ID);
        }
    }

    void onIncomingCall(String from, boolean video) {
        if (isCallActive()) {
            CallCommand.send(from, "devicebusy");
            return;
        }
        callerJid = from;
        callPeer = from;
        outgoingCall = false;
        callAccepted = false;
        Intent i = new Intent(this, com.miladex.call.IncomingCallActivity.class);
        i.putExtra("name", DeviceNames.getDisplayName(from));
        i.putExtra("jid", from);
        i.putExtra("video", video);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /** The account server switched (auto server mode): the new sign-in tells the settings. */
    void onServerChanged(boolean success) {
        EventBus.post(new ServerChangeEvent(success));
    }

    // ---- calls ----

    public void startCall(String jid, boolean autoStart) {
        callPeer = jid;
        outgoingCall = true;
        callAccepted = false;
        CallCommand.send(jid, autoStart ? "call\nauto" : "call\nvideo");
    }

    /** This device accepts the incoming call. */
    public void acceptCall() {
        if (callerJid == null)
            return;
        callAccepted = true;
        CallCommand.send(callerJid, "accept");
        EventBus.post(new CallAcceptedEvent());
    }

    /** The callee's call screen joins the incoming call this device accepted. */
    public void startLocalCall() {
        if (callerJid == null)
            return;
        callPeer = callerJid;
        callAccepted = true;
    }

    /** The name of the device calling this one (its model name in the account). */
    public String getCallerName() {
        if (callerJid == null)
            return null;
        Device d = AppSession.getInstance().getContact(callerJid);
        return d != null ? d.model : AppSession.getInstance().getDname(callerJid);
    }

    public void endCall(boolean userHungUp) {
        String peer = callPeer;
        if (peer != null && userHungUp)
            CallCommand.send(peer, "userhangup");
        resetCallState();
    }

    public void resetCallState() {
        callPeer = null;
        callerJid = null;
        outgoingCall = false;
        callAccepted = false;
        pushToTalk = false;
    }

    /** Tells the caller this device cannot take the call. */
    public void onDeviceBusy(String jid) {
        if (jid != null)
            CallCommand.send(jid, "devicebusy");
        if (jid != null && jid.equals(callerJid))
            resetCallState();
    }

    public boolean isCallActive() {
        return outgoingCall || callAccepted;
    }

    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    public boolean isCallAccepted() {
        return callAccepted;
    }

    public String getCallerJid() {
        return callerJid;
    }

    public String getCallPeer() {
        return callPeer;
    }

    public void setAudioSend(boolean on) {
        audioSend = on;
    }

    public boolean isAudioSend() {
        return audioSend;
    }

    public void setVideoSend(boolean on) {
        videoSend = on;
    }

    public boolean isVideoSend() {
        return videoSend;
    }

    public void setPushToTalk(boolean on) {
        pushToTalk = on;
    }

    public boolean isPushToTalk() {
        return pushToTalk;
    }

    /** Low-light picture mode of a remote device during a call. */
    public void setLlp(String jid, boolean on) {
        if (on)
            llpDevices.add(jid);
        else
            llpDevices.remove(jid);
        CallCommand.send(jid, on ? "enablellp" : "disablellp");
    }

    /** Low-light picture mode of this device's own camera. */
    public void setLlpMode(boolean on) {
        llpMode = on;
    }

    public boolean isLlpMode() {
        return llpMode;
    }

    /** Asks the call peer to send from its current camera again. */
    public void sendSetCamera() {
        if (callPeer != null)
            CallCommand.send(callPeer, "setcamera");
    }

    /** Asks the call peer to stop its camera. */
    public void stopCamera() {
        if (callPeer != null)
            CallCommand.send(callPeer, "stopcamera");
    }

    /** Switches this device's own camera in a two-way call. */
    public void switchCameraLocal() {
        AppPrefs.setDefaultBackCam(!AppPrefs.isDefaultBackCam());
    }

    // ---- commands to other devices ----

    public static void sendBuzz(String account, String peerId) {
        CallCommand.send(account + "/" + peerId, "buzz");
    }

    public static void sendRequestLocation(String jid, String model) {
        CallCommand.send(jid, "requestlocation\n" + model);
    }

    public static void sendUnrequestLocation(String jid, String model) {
        CallCommand.send(jid, "unrequestlocation\n" + model);
    }

    public static void sendSwitchCamera(String jid) {
        CallCommand.send(jid, "switchcamera");
    }
}
