package com.miladex.login.qrMsg;

/**
 * The QR device's answer to a LoginMsg: r 1 when it logged in with the code, 0 when not; tp is its
 * own topic on the MQTT path (null over a socket).
 */
public class ConfirmMsg {
    public int r;
    public String tp;

    public boolean isLoggedIn() {
        return r == 1;
    }
}
