/*
 * Builds SwitcherActivity with notification intents that carry an int type, asserts that it
 * finishes, and checks the intent it started. According to the test's comments, type 1 opens
 * MainActivity on tab 2, type 3 opens CallActivity with the device, type 0 with data opens a VIEW
 * of that link, and type 2 opens MainActivity with no tab and posts one AppEvent with code 0. The
 * bus listener is unregistered in finally, so a failed assertion does not leave it registered.
 */
package com.miladex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miladex.main.devices.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import events.AppEvent;
import events.EventBus;

/** The notification router: each notification type opens its screen and the router closes. */
@RunWith(RobolectricTestRunner.class)
public class SwitcherActivityTest {

    static Intent route(Intent intent) {
        // Only create() runs, so isFinishing being true shows that the routing happens in
        // onCreate.
        SwitcherActivity activity = Robolectric.buildActivity(SwitcherActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent notification(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SwitcherActivity.class);
        i.putExtra("com.miladex.EXTRA_NOTIF", type);
        return i;
    }

    @Test
    public void eachNotificationTypeOpensItsScreen() {
        // an alert: the Messages tab
        Intent main = route(notification(1));
        assertEquals("com.miladex.main.MainActivity", main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("com.miladex.EXTRA_MAIN_TAB", -1));

        // a call: the call screen with the device
        Device device = new Device();
        device.jid = "ann@trackview/Kitchen cama";
        device.model = "Kitchen cama";
        Intent call = notification(3).putExtra("com.miladex.EXTRA_CONTACT", device);
        Intent opened = route(call);
        assertEquals("com.miladex.call.CallActivity", opened.getComponent().getClassName());
        Device passed = opened.getParcelableExtra("com.miladex.EXTRA_CONTACT");
        // The device crosses the intent as a Parcelable, so the jid is compared rather than the
        // object.
        assertEquals(device.jid, passed.jid);

        // a link: the viewer of the link
        Intent link = notification(0).setData(Uri.parse("https://main-server.example/help"));
        opened = route(link);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://main-server.example/help", opened.getDataString());

        // anything else: the main screen; type 2 also posts AppEvent(0)
        final List<AppEvent> events = new ArrayList<>();
        EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
            public void onEventMainThread(AppEvent e) {
                events.add(e);
            }
        };
        EventBus.register(listener);
        try {
            opened = route(notification(2));
            assertEquals("com.miladex.main.MainActivity", opened.getComponent().getClassName());
            // Type 2 puts no tab extra on the intent.
            assertFalse(opened.hasExtra("com.miladex.EXTRA_MAIN_TAB"));
            assertEquals(1, events.size());
            assertEquals(0, events.get(0).code);
        } finally {
            EventBus.unregister(listener);
        }
    }
}
