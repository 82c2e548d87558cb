package com.miladex.login.qrMsg;

/**
 * Sent by the scanning phone: the login code c, and the topic tp to answer on (null over a socket).
 */
public class LoginMsg {
    public String c;
    public String tp;
}
