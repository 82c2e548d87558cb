package com.miladex.base;

/**
 * A call's keep-alive, gated by the remote config flag "callKeepAlive": while it is on, every run
 * keeps the CPU awake for the next interval (15 s).
 */
public class FeatureGate {

    static final int KEEP_ALIVE_MS = 15 * 1000;

    public static void runIfFlagOn() {
        if (RemoteConfigManager.getInstance().getBoolean("callKeepAlive"))
            TrackViewApp.acquirePartialLock(KEEP_ALIVE_MS);
    }
}
