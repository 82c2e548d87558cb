package com.miladex.base;

/** Events of the session's life. */
public class AppEvents {

    /** The signed-in session ended (sign-out or lost). */
    public static class SessionEndedEvent {
    }
}
