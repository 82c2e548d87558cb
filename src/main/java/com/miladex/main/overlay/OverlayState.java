package com.miladex.main.overlay;

import com.miladex.base.AppPrefs;

/**
 * One-time milestones of the device list, kept in the main prefs: the first and second device seen
 * in the list, and whether the cross-platform tip row was shown or closed.
 */
public class OverlayState {
    /** Asks the device list to drop the tip row. */
    public static class HideTipEvent {
    }

    static final String PREF_FIRST_DEVICE_ADDED = "PREF_OVERLAY_FIRST_DEVICE_ADDED";
    static final String PREF_SECOND_DEVICE_ADDED = "PREF_OVERLAY_SECOND_DEVICE_ADDED";
    static final String PREF_TIP_SHOWN = "PREF_OVERLAY_TIP_SHOWN";
    static final String PREF_TIP_DISMISSED = "PREF_OVERLAY_TIP_DISMISSED";

    private static boolean get(String key) {
        return AppPrefs.getMainPrefs().getBoolean(key, false);
    }

    public static boolean isFirstDeviceAdded() {
        return get(PREF_FIRST_DEVICE_ADDED);
    }

    public static void setFirstDeviceAdded() {
        AppPrefs.saveBoolToMain(PREF_FIRST_DEVICE_ADDED, true);
    }

    public static boolean isSecondDeviceAdded() {
        return get(PREF_SECOND_DEVICE_ADDED);
    }

    public static void setSecondDeviceAdded() {
        AppPrefs.saveBoolToMain(PREF_SECOND_DEVICE_ADDED, true);
    }

    public static boolean isTipShown() {
        return get(PREF_TIP_SHOWN);
    }

    public static void setTipShown() {
        AppPrefs.saveBoolToMain(PREF_TIP_SHOWN, true);
    }

    public static boolean isTipDismissed() {
        return get(PREF_TIP_DISMISSED);
    }

    public static void setTipDismissed() {
        AppPrefs.saveBoolToMain(PREF_TIP_DISMISSED, true);
    }

    /**
     * Ads wait for a new user's devices: remote "hideAdsForNewUser" is how many devices must have
     * been seen in the list first (0 none, 1 the first, 2 or more the second).
     */
    public static boolean isAdsAllowed() {
        long hideFor = com.miladex.base.RemoteConfigManager.getInstance().getLong("hideAdsForNewUser");
        if (hideFor <= 0) return true;
        if (hideFor == 1) return isFirstDeviceAdded();
        return isSecondDeviceAdded();
    }
}
