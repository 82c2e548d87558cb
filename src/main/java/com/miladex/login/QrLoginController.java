/*
 * Runs the displaying side of QR login. Every public method does nothing while QrMsgCodec.enabled
 * is false. startLogin builds the connection list a phone may use, with a local socket entry first
 * on Wi-Fi and the MQTT entry once that client connects, and re-renders the QR code for each
 * entry. A received code is posted as QrLoginCodeEvent and logged in through loginWithCode, and
 * its LoginEvent becomes a success or failure event. Those events set loggedIn and answered under
 * lock and wake MqttWaitTask. None of this is heard before start().
 */
package com.miladex.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import com.miladex.base.AppConfig;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.login.qrMsg.ConnectionMsg;

import com.github.sumimakito.awesomeqr.AwesomeQRCode;

import events.EventBus;
import events.LoginEvent;
import events.QrLoginCodeEvent;
import events.QrLoginFailEvent;
import events.QrLoginSuccessEvent;

import app.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public class QrLoginController {
    private List<ConnectionMsg> connections;
    private SocketLoginServer socketServer = new SocketLoginServer();
    /**
     * Kept across restarts; startLogin replaces its listener each time.
     */
    QrLoginClient mqttClient = new QrLoginClient();
    /**
     * Shared with MqttWaitTask; guards loggedIn and answered.
     */
    Object lock = new Object();

    boolean loggedIn = false;
    /** Set with loggedIn when a result arrives, so a result posted before the wait is not lost. */
    boolean answered = false;
    /** True while a login with a received code runs; its LoginEvent then answers the waiting side. */
    private boolean codeLoginPending = false;

    public static class StartLoginEvent {}
    public static class NetworkUnavailableEvent {}

    private EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(QrLoginSuccessEvent e) {
            synchronized(lock) {
                loggedIn = true;
                answered = true;
                // SocketLoginServer subscribes to the same events, so one result answers whichever
                // channel is waiting.
                lock.notify();
            }
        }

        public void onEventMainThread(QrLoginFailEvent e) {
            synchronized(lock) {
                loggedIn = false;
                answered = true;
                lock.notify();
            }
        }

        public void onEventMainThread(QrLoginCodeEvent e) {
            loginWithCode(e.code);
        }

        public void onEventMainThread(LoginEvent e) {
            // Logins not started by loginWithCode are ignored. Any status other than
            // LOGIN_SUCCESSFUL, including null, counts as a failure.
            if (!codeLoginPending) {
                return;
            }
            codeLoginPending = false;
            if ("LOGIN_SUCCESSFUL".equals(e.status)) {
                EventBus.post(new QrLoginSuccessEvent());
            } else {
                EventBus.post(new QrLoginFailEvent());
            }
        }
    };

    /** Called before a received code is posted, so the wait that follows sees only its answer. */
    final void prepareWait() {
        synchronized(lock) {
            answered = false;
            loggedIn = false;
        }
    }

    final void addConnection(ConnectionMsg connection, ImageView view) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        // A connection that arrives after reset() belongs to no QR code any more.
        List<ConnectionMsg> connections = this.connections;
        if (connections == null) {
            return;
        }
        // Example: on Wi-Fi the socket entry is added inside startLogin and the MQTT entry only
        // after connecting. The code is therefore rendered first with one entry and then with
        // both, socket first, which is the order QrCodeScanHandler expects.
        connections.add(connection);

        String json = QrMsgCodec.toEncodedJson(connections);
        showQrCode(json, view);
    }

    final void notifyNetworkUnavailable() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.post(new NetworkUnavailableEvent());
    }

    public void showQrCode(String content, final ImageView view) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        Bitmap logo = BitmapFactory.decodeResource(TrackViewApp.getInstance().getResources(), R.drawable.ic_launcher);
        new AwesomeQRCode.Renderer()
                .logo(logo)
                .logoMargin(0)
                .logoScale(0.3f)
                .contents(AppConfig.chomeUrl + content)
                .size(500)
                .margin(10)
                .dotScale(1.0f)
                .renderAsync(new QrCodeCallback(this, view));
    }

    /**
     * Logs in with the code a scanning phone sent; the LoginEvent that follows answers it with
     * QrLoginSuccessEvent or QrLoginFailEvent.
     */
    void loginWithCode(String code) {
        codeLoginPending = true;
        VieApplication.loginExtra = code;
        ((VieApplication) TrackViewApp.getInstance()).startLogin("QrLogin");
    }

    public void start() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.register(eventListener);
        socketServer.register();
    }

    public void stop() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        EventBus.unregister(eventListener);
        socketServer.unregister();
    }

    public void startLogin(final ImageView view) {
        if (!QrMsgCodec.enabled) {
            return;
        }

        if (!NetworkMonitor.isConnected()) {
            notifyNetworkUnavailable();
            return;
        }

        EventBus.post(new StartLoginEvent());

        // A fresh list lets addConnection accept entries again after reset() set it to null.
        connections = new ArrayList<>();
        if (NetworkMonitor.isWifi() && socketServer.start()) {
            // local connection
            ConnectionMsg connection = QrMsgCodec.buildDeviceConnectionMsg(socketServer);
            addConnection(connection, view);
        }

        // internet connection
        mqttClient.setListener(new MqttLoginListener(this, view));
        mqttClient.connect();
    }

    public void reset() {
        if (!QrMsgCodec.enabled) {
            return;
        }
        // The MQTT client is disconnected but kept, and startLogin connects it again.
        connections = null;
        socketServer.stop();
        mqttClient.disconnect();
    }

    public void restart(ImageView view) {
        if (!QrMsgCodec.enabled) {
            return;
        }
        reset();
        startLogin(view);
    }
}
