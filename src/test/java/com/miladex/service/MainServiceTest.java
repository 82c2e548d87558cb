/*
 * Starts the main service with and without stored credentials. It checks the start mode, the
 * foreground notification, sign-in against a local account server and the scheduled alarm. The mic
 * and camera flag is static, so tearDown resets it along with the login, the message manager and
 * the server.
 */
package com.miladex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miladex.base.AppPrefs;
import com.miladex.base.SessionTest;
import com.miladex.base.VieApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import accountserver.AccountServer;
import app.cybrook.trackview.R;

/** The main service: foreground notification, sign-in, wake-up alarm. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    AccountServer server;
    VieApplication app;

    @Before
    public void setUp() throws Exception {
        app = (VieApplication) RuntimeEnvironment.getApplication();
        server = SessionTest.startServer();
    }

    @After
    public void tearDown() {
        app.clearLogin();
        app.messageManager.shutdown();
        server.stop();
        MainService.setMicCameraAccess(false);
    }

    @Test
    public void withAnAccountItRunsInTheForegroundSignsInAndWakesItselfUp() {
        // These three preferences are what sets this test apart from the next one, which sets
        // none.
        AppPrefs.setLastEmail("ann@example.com");
        AppPrefs.setLastUsername("ann");
        AppPrefs.setPassword("secret");

        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        // onStartCommand is called directly with flags 0 and start id 1, and its return value is
        // the restart mode.
        int mode = controller.get().onStartCommand(new Intent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Service.START_STICKY, mode);
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(n);
        // The plain running notification uses id 13581; a different id is expected once the mic
        // and camera flag is set.
        assertEquals(13581, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.service_running),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SessionTest.await(() -> app.isLoggedIn());
        assertTrue(server.isOnline(app.getSelfJid()));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm must be scheduled, but its time and target are not checked.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        // camera and microphone in use: the service shows it (id 13584)
        MainService.setMicCameraAccess(true);
        // A further start command, with start id 2, follows the flag change before the
        // notification id is read again.
        controller.get().onStartCommand(new Intent(), 0, 2);
        assertEquals(13584, shadowOf(controller.get()).getLastForegroundNotificationId());

        controller.destroy();
    }

    @Test
    public void withoutAnAccountItDoesNotStayOrSignIn() {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        int mode = controller.get().onStartCommand(new Intent(), 0, 1);

        // With no account the service asks not to be restarted, starts no sign-in and schedules no
        // alarm.
        assertEquals(Service.START_NOT_STICKY, mode);
        assertTrue(!app.isConnecting() && !app.isLoggedIn());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
