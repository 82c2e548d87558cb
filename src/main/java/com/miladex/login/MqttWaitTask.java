/*
 * Waits on the controller's lock until a login result is recorded, then publishes the confirmation
 * to the tp of the scanner's login message and closes the MQTT connection. After a failed login it
 * also starts a fresh QR code.
 */
package com.miladex.login;

import com.miladex.login.qrMsg.LoginMsg;

import app.navigation.ErrorLogger;
import app.navigation.Logger;

class MqttWaitTask implements Runnable {
    final MqttLoginListener listener;
    final LoginMsg msg;

    MqttWaitTask(MqttLoginListener listener, LoginMsg msg) {
        this.listener = listener;
        this.msg = msg;
    }

    @Override
    public void run() {
        synchronized(listener.controller.lock) {
            try {
                while (!listener.controller.answered) {
                    listener.controller.lock.wait();
                }
            } catch (InterruptedException e) {
                Logger.error("mqttclient wait exception: " + e.getMessage());
                ErrorLogger.report(e);
            }
        }

        String confirmMsg = QrMsgCodec.buildConfirmMsg(listener.controller.loggedIn,false, listener.controller.mqttClient.getTopic());
        listener.controller.mqttClient.publish(this.msg.tp, confirmMsg);

        listener.controller.mqttClient.disconnect();

        if (!listener.controller.loggedIn) {
            listener.controller.restart(listener.view);
        }
    }
}
