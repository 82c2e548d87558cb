/*
 * Empty event type whose only information is its own arrival.
 */
package com.miladex.call.view;

public class RotateEvent {
    public RotateEvent() {

    }
}
