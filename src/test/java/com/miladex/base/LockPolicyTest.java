/*
 * Checks the static locks held by TrackViewApp. A roster push acquires the partial wake lock,
 * releasePartialLockIfIdle refuses to release it while a call runs and releases it after endCall,
 * and each acquireLocks call makes the wifi lock follow PREF_WIFI_LOCK.
 */
package com.miladex.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.miladex.service.GcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CPU stays awake while a call runs; the wifi lock follows its setting. */
@RunWith(RobolectricTestRunner.class)
public class LockPolicyTest {

    @Test
    public void thePartialLockOutlivesPushWorkOnlyDuringACall() {
        // Resets the shared session so no call left by another test keeps the lock busy.
        AppSession.getInstance().reset();
        VieApplication app = (VieApplication) RuntimeEnvironment.getApplication();
        AppPrefs.setLastEmail("ann@example.com");
        AppPrefs.setPassword("secret");
        AppPrefs.setLastUsername("ann");

        // a roster push wakes the CPU for its work (the lock is created once per process)
        TrackViewApp.releasePartialLock();
        Bundle b = new Bundle();
        b.putString("from", "fcm");
        b.putString("message", "rosters::ann@trackview/Kitchen cama");
        Robolectric.buildService(GcmService.class).create().get().onMessageReceived(new RemoteMessage(b));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The lock object is fetched after the push and reused, so the later isHeld checks look at
        // the same lock the push acquired.
        PowerManager.WakeLock lock = TrackViewApp.partialWakeLock;
        assertTrue(lock.isHeld());

        app.startCall("ann@trackview/Kitchen cama", true);
        // During a call the method returns false and leaves the lock held.
        assertFalse(TrackViewApp.releasePartialLockIfIdle());
        assertTrue(lock.isHeld());

        app.endCall(true);
        // Once the call has ended it returns true, meaning it released the lock.
        assertTrue(TrackViewApp.releasePartialLockIfIdle());
        assertFalse(lock.isHeld());
    }

    @Test
    public void theWifiLockFollowsItsSetting() {
        AppPrefs.saveBoolToMain("PREF_WIFI_LOCK", true);
        TrackViewApp.acquireLocks();
        assertTrue(TrackViewApp.wifiLock.isHeld());

        AppPrefs.saveBoolToMain("PREF_WIFI_LOCK", false);
        TrackViewApp.acquireLocks();
        assertFalse(TrackViewApp.wifiLock.isHeld());
    }
}
