/*
 * Reports one control switched on or off, with no further detail.
 */
package com.miladex.call.view;

public class ToggleEvent {
    public CallControl type;
    public boolean enabled;

    public ToggleEvent(CallControl type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }
}
