package com.miladex.login;

import app.cybrook.trackview.R;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;

import app.navigation.ErrorLogger;
import app.navigation.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The MQTT leg of QR login (Eclipse Paho). Each connect takes a fresh topic of its own and listens
 * on it; messages arriving there go to the listener as onCodeReceived. The broker is the host given
 * by setHost ("host" or "host:port", port 1883 when none is given); without one it is the broker
 * of the setting (defaultHost()).
 */
public class QrLoginClient {

    public interface QrLoginListener {
        void onFailure();

        void onConnected();

        void onCodeReceived(String msg);
    }

    private static final int DEFAULT_PORT = 1883;
    public static final String PREF_QR_BROKER = "PREF_QR_BROKER";

    private String host;
    private String topic;
    private QrLoginListener listener;
    private MqttAsyncClient client;

    /** The broker setting: PREF_QR_BROKER when set, else the qr_login_broker resource. */
    public static String defaultHost() {
        String host = AppPrefs.getMainPrefs().getString(PREF_QR_BROKER, null);
        return host != null && !host.isEmpty() ? host : TrackViewApp.getStringRes(R.string.qr_login_broker);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host != null ? host : defaultHost();
    }

    public void setListener(QrLoginListener listener) {
        this.listener = listener;
    }

    public String getTopic() {
        return topic;
    }

    static String serverUri(String host) {
        String uri = host.contains("://") ? host : "tcp://" + host;
        return uri.substring(uri.indexOf("://") + 3).contains(":") ? uri : uri + ":" + DEFAULT_PORT;
    }

    public synchronized void connect() {
        disconnect();
        topic = "qrlogin/" + UUID.randomUUID().toString();
        final QrLoginListener l = listener;
        try {
            final MqttAsyncClient c = new MqttAsyncClient(serverUri(getHost()), MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client = c;
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Logger.info("QrLoginClient connection lost: " + cause);
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    if (l != null && isCurrent(c)) {
                        l.onCodeReceived(new String(message.getPayload(), StandardCharsets.UTF_8));
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            final String ownTopic = topic;
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        c.subscribe(ownTopic, 1, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                if (l != null && isCurrent(c)) {
                                    l.onConnected();
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable e) {
                                fail(c, l, e);
                            }
                        });
                    } catch (MqttException e) {
                        fail(c, l, e);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    fail(c, l, e);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            fail(client, l, e);
        }
    }

    /** False once this connection was dropped or replaced: its late callbacks are ignored. */
    private synchronized boolean isCurrent(MqttAsyncClient c) {
        return c != null && client == c;
    }

    private void fail(MqttAsyncClient c, QrLoginListener l, Throwable e) {
        Logger.error("QrLoginClient failure: " + e);
        if (l != null && (c == null || isCurrent(c))) {
            l.onFailure();
        }
    }

    public synchronized void publish(String topic, String payload) {
        if (client == null || !client.isConnected() || topic == null) {
            Logger.error("QrLoginClient publish without a connection");
            return;
        }
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            ErrorLogger.report(e);
        }
    }

    public synchronized void disconnect() {
        final MqttAsyncClient c = client;
        client = null;
        if (c == null) {
            return;
        }
        try {
            if (c.isConnected()) {
                c.disconnect(1000, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        close(c);
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable e) {
                        close(c);
                    }
                });
            } else {
                close(c);
            }
        } catch (MqttException e) {
            close(c);
        }
    }

    private static void close(MqttAsyncClient c) {
        try {
            c.close(true);
        } catch (MqttException ignored) {
        }
    }
}
