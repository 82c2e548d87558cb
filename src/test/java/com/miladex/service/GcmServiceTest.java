/*
 * Feeds push messages to the push service and checks what each one causes by recording the events
 * the app posts on its event bus. setUp stores an account in preferences, starts a local account
 * server and creates the service, and only then registers the listener. tearDown unregisters the
 * listener first, then clears the login, stops the message manager and stops the server. Each
 * message is a kind prefix ending in :: followed by a payload; recording payloads put the sender's
 * nickname before &&& and a name after it.
 */
package com.miladex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.miladex.base.AppPrefs;
import com.miladex.base.SessionTest;
import com.miladex.base.VieApplication;
import com.miladex.login.NicknameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import devicesync.FirestoreSync;
import events.EventBus;
import events.LoginEvent;
import events.RecordingDeleteEvent;
import events.RecordingEvent;

/** Push messages reach their handlers. */
@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {

    AccountServer server;
    VieApplication app;
    GcmService service;
    /**
     * Events are kept in posting order, which the first test relies on when it reads them by
     * index.
     */
    final List<Object> events = new ArrayList<>();
    final EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
        public void onEventMainThread(RecordingEvent e) {
            events.add(e);
        }

        public void onEventMainThread(RecordingDeleteEvent e) {
            events.add(e);
        }

        public void onEventMainThread(FirestoreSync.RefreshEvent e) {
            events.add(e);
        }

        public void onEventMainThread(LoginEvent e) {
            events.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = (VieApplication) RuntimeEnvironment.getApplication();
        server = SessionTest.startServer();
        AppPrefs.setLastEmail("ann@example.com");
        AppPrefs.setLastUsername("ann");
        AppPrefs.setPassword("secret");
        AppPrefs.applyAutoUpload(true);
        service = Robolectric.buildService(GcmService.class).create().get();
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        EventBus.unregister(listener);
        app.clearLogin();
        app.messageManager.shutdown();
        server.stop();
    }

    void push(String message) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/ann%example.com");
        b.putString("message", message);
        service.onMessageReceived(new RemoteMessage(b));
        // Idling lets events posted to the main thread reach the listener before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachKindOfPushReachesItsHandler() {
        // the registration token was stored when the service started
        assertTrue(AppPrefs.getFirebaseToken().startsWith("fcm-"));

        push("new_recording::Kitchen cam&&&rec-1.mp4");
        push("new_loc_recording::Kitchen cam&&&loc-1.json");
        push("delete_recording::Kitchen cam&&&rec-0.mp4");
        push("delete_loc_recording::Kitchen cam&&&loc-0.json");
        // this device's own recordings and commands are not announced
        push("new_recording::" + NicknameUtils.getStrippedNickname() + "&&&own.mp4");
        push("cmd::{\"to\":\"x\",\"cmd\":\"ping\"}");

        // Six pushes give four events, because the one from this device's own nickname and the cmd
        // message post nothing.
        assertEquals(4, events.size());
        RecordingEvent added = (RecordingEvent) events.get(0);
        // getPath returns the kind prefix, not a folder, and getKey returns the file name after
        // &&&.
        assertEquals("new_recording::", added.getPath());
        assertEquals("rec-1.mp4", added.getKey());
        assertEquals("loc-1.json", ((RecordingEvent) events.get(1)).getKey());
        RecordingDeleteEvent deleted = (RecordingDeleteEvent) events.get(2);
        // For deletes the prefix comes back through getFolder and the file name through getPath.
        assertEquals("delete_recording::", deleted.getFolder());
        assertEquals("rec-0.mp4", deleted.getPath());
        assertEquals("delete_loc_recording::", ((RecordingDeleteEvent) events.get(3)).getFolder());

        // another device changed its document
        events.clear();
        push("signaling::Kitchen cama");
        assertTrue(events.get(0) instanceof FirestoreSync.RefreshEvent);
    }

    @Test
    public void withoutAnAccountPushesAreIgnored() {
        // An empty password counts as no account, so the push is dropped before any event is
        // posted.
        AppPrefs.setPassword("");
        push("new_recording::Kitchen cam&&&rec-1.mp4");
        assertEquals(0, events.size());
    }

    @Test
    public void aRosterWithoutThisDeviceMakesItCheckItsSession() throws Exception {
        // A real sign-in comes first, so the roster check has a live session to ping.
        app.login("Test");
        SessionTest.await(() -> app.isLoggedIn());
        events.clear();

        // the session still answers the ping: nothing else happens
        push("rosters::ann@trackview/Kitchen cama");
        // Main looper time is advanced in two steps around a short real sleep, so delayed
        // main-thread work and work on other threads both get time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(events.isEmpty());

        // the server lost the session: the ping times out and the session signs in again
        server.dropSessions();
        push("rosters::ann@trackview/Kitchen cama");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SessionTest.await(() -> events.stream().anyMatch(e -> e instanceof LoginEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof LoginEvent
                && ((LoginEvent) e).status.equals("LOGIN_SUCCESSFUL")));
    }
}
