/*
 * Signs in against a local AccountServer and checks the session that follows: roster contents,
 * commands in both directions, alerts saved to the message database, and a new sign-in after the
 * server drops sessions. Results arrive as EventBus events gathered by the listener in arrival
 * order, and await pumps the main looper until a condition holds. startServer and await are public
 * statics that PushTest also uses, so changing their behaviour affects those tests as well.
 */
package com.miladex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miladex.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import events.CommandReceivedEvent;
import events.EventBus;
import events.LoginEvent;
import events.MessagesChangedEvent;

/** The session against the account server stand-in: sign-in, roster, commands, alerts. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    AccountServer server;
    VieApplication app;
    /**
     * Events are kept in arrival order; lastLogin scans from the end to find the newest
     * LoginEvent.
     */
    final List<Object> events = new ArrayList<>();
    final EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
        public void onEventMainThread(LoginEvent e) {
            events.add(e);
        }

        public void onEventMainThread(CommandReceivedEvent e) {
            events.add(e);
        }

        public void onEventMainThread(MessagesChangedEvent e) {
            events.add(e);
        }

        public void onEventMainThread(AppSession.RosterChangedEvent e) {
            events.add(e);
        }
    };

    /** Runs the main looper until the condition holds (background server calls post back to it). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10000 ms, so a condition that never holds fails the test instead of
        // hanging it.
        com.miladex.login.TestSession.await(10000, condition);
    }

    /** Starts the server and points the session at it (the login form's local server setting). */
    public static AccountServer startServer() throws Exception {
        // Port 0 picks a free port; the server starts with one account and one online device, and
        // localServer points VieApplication at it.
        AccountServer server = new AccountServer().start(0);
        server.addAccount("ann@example.com", "ann", "secret");
        server.addDevice("ann@example.com", "Kitchen cama", true, "&battery=3&network=1");
        AppPrefs.setLocalServerEnabled(true);
        VieApplication.localServer = "127.0.0.1:" + server.getPort();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        app = (VieApplication) RuntimeEnvironment.getApplication();
        server = startServer();
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        EventBus.unregister(listener);
        app.clearLogin();
        // clearLogin and shutting down the message manager stop the next test from starting
        // already signed in or with work still queued.
        app.messageManager.shutdown();
        server.stop();
    }

    /**
     * Returns null when no LoginEvent is recorded, which is how the wait after events.clear()
     * detects a fresh sign-in.
     */
    LoginEvent lastLogin() {
        for (int i = events.size() - 1; i >= 0; i--)
            if (events.get(i) instanceof LoginEvent)
                return (LoginEvent) events.get(i);
        return null;
    }

    /**
     * prepareLogin comes first, then the credentials are stored for startLogin to read; the wait
     * ends on any LoginEvent, success or failure.
     */
    void signIn(String email, String password) {
        VieApplication.prepareLogin();
        AppPrefs.setLastEmail(email);
        AppPrefs.setLastUsername(VieApplication.usernameFromEmail(email));
        AppPrefs.setPassword(password);
        app.startLogin("NewLogin");
        await(() -> lastLogin() != null);
    }

    @Test
    public void signInFillsTheRosterAndReachesTheOtherDevice() {
        // Mixed case in the email still gives a lowercase jid, as the getCurrentJid assertion
        // shows.
        signIn("Ann@Example.com", "secret");

        assertEquals("LOGIN_SUCCESSFUL", lastLogin().status);
        assertTrue(app.isLoggedIn());
        assertEquals("ann@trackview", VieApplication.getCurrentJid());
        String kitchen = "ann@trackview/Kitchen cama";
        assertNotNull(AppSession.getInstance().getContact(kitchen));
        assertEquals("Kitchen cam", DeviceNames.getDisplayName(kitchen));
        assertTrue(server.isOnline(app.getSelfJid()));

        // a command both ways through the server
        CallCommand.send(kitchen, "switchcamera");
        await(() -> server.received(kitchen).contains("switchcamera"));
        server.send(kitchen, app.getSelfJid(), "cameraerror");
        await(() -> events.stream().anyMatch(e -> e instanceof CommandReceivedEvent
                && ((CommandReceivedEvent) e).body.equals("cameraerror")));
    }

    @Test
    public void wrongPasswordIsRefused() {
        signIn("ann@example.com", "guess");

        assertEquals("WRONG_PASSWORD", lastLogin().status);
        assertFalse(app.isLoggedIn());
        assertFalse(app.isConnecting());
    }

    @Test
    public void anAlertIsStoredAndTheMessagesTabTold() {
        signIn("ann@example.com", "secret");
        String kitchen = "ann@trackview/Kitchen cama";

        // The body's lines are the alert command, the type (7) and the text; the stored nickname
        // comes from the sender's resource part.
        server.send(kitchen, app.getSelfJid(), "alert\n7\nfront door");
        await(() -> events.stream().anyMatch(e -> e instanceof MessagesChangedEvent));

        List<Message> messages = VieApplication.daoHelper.getMessages(null, null);
        assertEquals(1, messages.size());
        assertEquals("Kitchen cama", messages.get(0).getNickname());
        assertEquals(7, messages.get(0).getType());
        assertEquals(1, VieApplication.daoHelper.getMessages("7", "Kitchen cama").size());
        // A null argument acts as no filter (the null, null query above returns everything), while
        // type 8 matches none.
        assertEquals(0, VieApplication.daoHelper.getMessages("8", null).size());
        assertTrue(VieApplication.daoHelper.getMessageNicknames().contains("Kitchen cam"));
    }

    @Test
    public void aLostSessionSignsInAgain() {
        signIn("ann@example.com", "secret");
        events.clear();

        // After dropSessions the roster refresh fails, and the app must sign in again by itself,
        // producing a new LoginEvent.
        server.dropSessions();
        AppSession.getInstance().refreshRoster("test");

        await(() -> lastLogin() != null);
        assertEquals("LOGIN_SUCCESSFUL", lastLogin().status);
        assertTrue(app.isLoggedIn());
    }
}
