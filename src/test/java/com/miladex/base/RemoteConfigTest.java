/*
 * Checks that the remote config values applied at app start already sit in static state of
 * PurchaseManager, CloudPush, CallCommand, the camera info class, MainService and AppPrefs. A
 * later fetchConfig then overwrites them and posts one ConfigCallback on the EventBus.
 * setFetchedValue only stages a value, which takes effect when fetchConfig runs. tearDown resets
 * the config singleton so staged values don't reach other tests.
 */
package com.miladex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miladex.billing.PurchaseManager;
import com.miladex.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cybrook.trackview.R;
import events.EventBus;

/** The remote config starts with the app and its values reach the parts they set. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().reset();
    }

    @Test
    public void theDefaultsAndLaterFetchesAreApplied() {
        // applied when the app started, from the defaults
        assertEquals(3, PurchaseManager.silverThreshold);
        assertEquals(TrackViewApp.getStringRes(R.string.cloud_push_url), CloudPush.cloudUrl);
        assertEquals("relay1.example", CallCommand.getRelayServer());
        assertTrue(VideoCaptureDeviceInfoAndroid.shouldTryCam2());
        assertFalse(MainService.isAutoStartEnabled());
        assertTrue(AppPrefs.getAllowedPrefixes().isEmpty());

        final List<Object> callbacks = new ArrayList<>();
        EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
            public void onEventMainThread(RemoteConfigManager.ConfigCallback e) {
                callbacks.add(e);
            }
        };
        EventBus.register(listener);
        try {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Values are staged on the singleton and applied together by the fetchConfig call
            // below.
            config.setFetchedValue("free_device", 5);
            config.setFetchedValue("relay_server_url", "relay2.example");
            // disableGtalk is a JSON object whose keys become the allowed prefixes, as the
            // singleton list asserted below shows.
            config.setFetchedValue("disableGtalk", "{\"ann\":true}");
            // ExpFG true turns auto-start on in MainService, per the assertion after the fetch.
            config.setFetchedValue("ExpFG", true);
            RemoteConfigManager.getInstance().fetchConfig();

            // Checked without idling, so the callback is delivered before fetchConfig returns.
            assertEquals(1, callbacks.size());
            assertEquals(5, PurchaseManager.silverThreshold);
            assertEquals(5, RemoteConfigManager.getInstance().getLong("free_device"));
            assertEquals("relay2.example", CallCommand.getRelayServer());
            assertEquals(Collections.singletonList("ann"), AppPrefs.getAllowedPrefixes());
            assertTrue(MainService.isAutoStartEnabled());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the listener on the
            // shared bus.
            EventBus.unregister(listener);
        }
    }
}
