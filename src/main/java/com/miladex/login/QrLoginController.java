package com.miladex.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import com.miladex.base.AppConfig;
import com.miladex.base.TrackViewApp;
import com.miladex.login.qrMsg.ConnectionMsg;

import events.EventBus;
import events.QrLoginFailEvent;
import events.QrLoginSuccessEvent;

import app.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public class QrLoginController {
    private List<ConnectionMsg> connections;
    private SocketLoginServer socketServer = new SocketLoginServer();
    QrLoginClient mqttClient = new QrLoginClient();
    Object lock = new Object();

    boolean loggedIn = false;

    public static class StartLoginEvent {}
    public static class NetworkUnavailableEvent {}

    private EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(QrLoginSuccessEvent e) {
            loggedIn = true;
            synchronized(lock) {
                lock.notify();
            }
        }

        public void onEventMainThread(QrLoginFailEvent e) {
            loggedIn = false;
            synchronized(lock) {
                lock.notify();
            }
        }
    };

    final void addConnection(ConnectionMsg connection, ImageView view) {
        if (!QrMsgCodec.enabled) {
            return;
        }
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
        new h2.a_2.b_2()
                .s(logo)
                .t(0)
                .u(0.3f)
                .q(AppConfig.chomeUrl + content)
                .x(500)
                .v(10)
                .r(1.0f)
                .w(new QrCodeCallback(this, view));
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
