/*
 * Holds one wait flag and the reason it was raised. onLogoutDuringCall raises the flag. Each later
 * presence update then does one of two things: it posts the reconnect and lowers the flag when the
 * flag is up and the device's jid is in the session roster, or else it pings the roster's other
 * devices of the same model. onCalleeRelogin reconnects at once, without the flag, when a
 * different jid with the same model appears in the roster.
 */
package com.miladex.call;

import com.miladex.base.AppSession;
import com.miladex.base.CallCommand;
import com.miladex.main.devices.Device;

import app.navigation.Logger;

import analytics.Analytics;

import events.ReconnectEvent;
import events.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Tracks whether a call is waiting for its callee to reappear in the roster, and posts a
 * ReconnectEvent when it does, which restarts the call with it.
 */
public class CallWaitManager {
    private boolean waitingForCallee = false;
    private String waitReason;

    /**
     * Skips the callee's own jid and pings every other roster entry whose model equals the
     * callee's. For a callee "A" with model "M", roster entries "B" (model M) and "C" (model N)
     * lead to a ping of B only.
     */
    private void pingOtherDevices(Device device) {
        for (Map.Entry<String, Device> entry : AppSession.getInstance().getDevices().entrySet()) {
            if (entry.getKey().equals(device.jid)) {
                continue;
            }
            if (entry.getValue().model.equals(device.model)) {
                Logger.log("ping " + entry.getKey() + " while in call with " + device.jid);
                CallCommand.ping(entry.getKey());
            }
        }
    }

    /**
     * Matches on the map key, so a device counts as online only if its jid is a roster key,
     * whatever the stored Device holds.
     */
    private boolean isCalleeOnline(Device device) {
        boolean found = false;
        Set<Entry<String, Device>> entrySet = AppSession.getInstance().getDevices().entrySet();
        Iterator<Entry<String, Device>> iter = entrySet.iterator();
        while (iter.hasNext()) {
            Entry<String, Device> entry = iter.next();
            if (entry.getKey().equals(device.jid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The reason, not a jid, is what later goes out as the ReconnectEvent's reason.
     */
    private void setWaitReason(String reason) {
        Analytics.logEvent("CALL_WAIT", reason);
        this.waitingForCallee = true;
        this.waitReason = reason;
    }

    public void onCalleeRelogin(String newJid, Device device) {
        Device onlineDevice = AppSession.getInstance().getDevices().get(newJid);
        if (onlineDevice != null) {
            // Requires the same model but a different jid, so a relogin under the callee's current
            // jid never posts a reconnect here.
            if (onlineDevice.model.equals(device.model) && !onlineDevice.jid.equals(device.jid)) {
                EventBus.post(new ReconnectEvent(onlineDevice, "CalleeReloginWithNewJid"));
            }
        }
    }

    public void onLogoutDuringCall() {
        Logger.log("logout during a call, wait to see callee in roster again");
        setWaitReason("CallerRelogin");
    }

    public void onDevicePresence(Device device) {
        // While not waiting, every presence just pings. Once waiting, a presence whose jid is not
        // yet in the roster also pings instead of reconnecting.
        if (!this.waitingForCallee || !isCalleeOnline(device)) {
            pingOtherDevices(device);
        } else {
            EventBus.post(new ReconnectEvent(device, this.waitReason));
            // Cleared after posting, so later presences go back to pinging. waitReason keeps its
            // old value until the next setWaitReason.
            this.waitingForCallee = false;
        }
    }
}
