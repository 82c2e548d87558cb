package com.miladex.login.qrMsg;

/**
 * One way to reach the device that shows the QR code: p 0 is its local socket server at s:pt, p 1
 * is the MQTT broker s with the device's topic tp.
 */
public class ConnectionMsg {
    public static final int TYPE_SOCKET = 0;
    public static final int TYPE_MQTT = 1;

    public int p;
    public String s;
    public int pt;
    public String tp;

    public boolean isSocketConfig() {
        return p == TYPE_SOCKET;
    }

    public boolean isMqttConfig() {
        return p == TYPE_MQTT;
    }
}
