package com.miladex.login;

/**
 * Build switches of the login screen.
 */
public class LoginStyles {
    /** Shows the QR-code login button and its divider. */
    public static boolean qrLoginEnabled = true;
}
