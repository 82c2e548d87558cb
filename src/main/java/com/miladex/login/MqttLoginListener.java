/*
 * Connects the controller's MQTT client to the QR login. A connection adds the MQTT entry to the
 * shown QR code, and a failure reports that there is no network. A login message from a scanning
 * phone resets the wait state, posts its code for login and hands the reply to a separate waiting
 * thread.
 */
package com.miladex.login;

import android.widget.ImageView;

import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.login.qrMsg.LoginMsg;

import events.EventBus;
import events.QrLoginCodeEvent;

import app.navigation.Logger;

class MqttLoginListener implements QrLoginClient.QrLoginListener {
    final QrLoginController controller;
    final ImageView view;

    MqttLoginListener(QrLoginController controller, ImageView view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void onFailure() {
        controller.notifyNetworkUnavailable();
    }

    @Override
    public void onConnected() {
        ConnectionMsg connection = QrMsgCodec.buildConnectionMsg(controller.mqttClient);
        controller.addConnection(connection, view);
    }

    @Override
    public void onCodeReceived(String msg) {
        LoginMsg loginMsg = QrMsgCodec.parseLoginMsg(msg);
        // Without a readable message there is no login to wait for and no topic to answer on.
        if (loginMsg == null) {
            return;
        }
        controller.prepareWait();
        Logger.info("QrCodeLoginEvent mqtt");
        EventBus.post(new QrLoginCodeEvent(loginMsg.c));

        // The wait blocks on the controller's lock until a result arrives, so it runs on its own
        // thread rather than in the client's callback.
        Thread thread = new Thread(new MqttWaitTask(this, loginMsg), "MqttClientWaitingThread");
        thread.start();
    }
}
