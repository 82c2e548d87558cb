/*
 * Handles the scanning side of QR login by parsing the scanned text into connection entries. It
 * then either opens a direct socket to the other device or joins its MQTT topic, sends a login
 * message and passes the confirmation it gets back to QrMsgCodec. Two entries mean a socket entry
 * with an MQTT fallback. If the socket fails, SocketLoginClient posts a QrConnectionEvent with
 * that fallback, which eventListener turns into an MQTT login or a failure, so register() must
 * have been called.
 */
package com.miladex.login;

import android.content.Context;

import app.cybrook.trackview.R;

import com.miladex.base.TrackViewApp;
import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.main.MainActivity;

import analytics.Analytics;

import events.EventBus;
import events.QrConnectionEvent;
import events.QrLoginFailEvent;

import java.util.List;

public class QrCodeScanHandler {
    private QrLoginClient mqttClient;
    private SocketLoginClient socketClient;
    private Context context = TrackViewApp.getInstance();

    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(QrConnectionEvent e) {
            ConnectionMsg connection = e.connectionMsg;
            // A null entry (a lone socket entry with no fallback) or a non-MQTT entry ends the
            // attempt with QrLoginFailEvent.
            if (connection != null && connection.isMqttConfig()) {
                startMqttLogin(connection.s, connection.tp);
            } else {
                Analytics.logEvent("QR_LOGIN_RESULT", 1);
                EventBus.post(new QrLoginFailEvent());
            }
        }
    };

    private void startMqttLogin(final String host, final String scanTopic) {
        // A code scanned again replaces the earlier attempt, whose connection is closed.
        if (mqttClient != null) mqttClient.disconnect();
        mqttClient = new QrLoginClient();
        mqttClient.setHost(host);
        mqttClient.setListener(new QrLoginClient.QrLoginListener() {
            @Override
            public void onFailure() {
                Analytics.logEvent("QR_LOGIN_RESULT", 1);
                EventBus.post(new QrLoginFailEvent());
            }

            @Override
            public void onConnected() {
                // The login message carries this client's own topic, and the reply arrives through
                // onCodeReceived.
                String payload = QrMsgCodec.buildLoginMsg(false, mqttClient.getTopic());
                mqttClient.publish(scanTopic, payload);

                EventBus.post(new MainActivity.QrLoginStartEvent());
            }

            @Override
            public void onCodeReceived(String msg) {
                EventBus.post(new MainActivity.QrLoginStopEvent());

                QrMsgCodec.handleConfirmResult(QrMsgCodec.parseConfirmMsg(msg));

                // One confirmation ends the exchange, so the connection is closed after handling
                // it.
                mqttClient.disconnect();
            }
        });
        mqttClient.connect();
    }

    private void startSocketLogin(String ip, int port, ConnectionMsg connection) {
        String msg = QrMsgCodec.buildLoginMsg(true, null);
        socketClient = new SocketLoginClient(ip, port, msg, context, connection);
        socketClient.connect();
    }

    public void register() {
        EventBus.register(eventListener);
    }

    public void unregister() {
        EventBus.unregister(eventListener);
    }

    public void disconnect() {
        if (mqttClient == null) {
            return;
        }
        mqttClient.disconnect();
    }

    public void handleScanResult(String scanned) {
        List<ConnectionMsg> connectionList = QrMsgCodec.parseConnectionList(scanned);
        if (connectionList == null) {
            TrackViewApp.showErrorToast(R.string.qr_hint_err_code);
            return;
        }

        // Example: a code shown on Wi-Fi lists [socket, mqtt], so the socket is tried first with
        // the mqtt entry as its fallback. If the first entry is not a socket one, the second entry
        // goes straight through eventListener.
        if (connectionList.size() == 2) {
            ConnectionMsg first = connectionList.get(0);
            if (first.isSocketConfig()) {
                startSocketLogin(first.s, first.pt, connectionList.get(1));
            } else {
                EventBus.post(new QrConnectionEvent(connectionList.get(1)));
            }
        } else if (connectionList.size() == 1) {
            ConnectionMsg connection = connectionList.get(0);
            int connectionType = connection.p;
            if (connectionType == ConnectionMsg.TYPE_SOCKET) {
                startSocketLogin(connection.s, connection.pt, null);
            } else if (connectionType == ConnectionMsg.TYPE_MQTT) {
                startMqttLogin(connection.s, connection.tp);
            }
        }
    }
}
