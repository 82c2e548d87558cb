package messaging;

import static org.junit.Assert.assertEquals;

import com.miladex.login.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/** Place alerts go to the account's other devices; a stored alert's text is its type's name. */
@RunWith(RobolectricTestRunner.class)
public class AlertFormatterTest {

    AccountServer server;
    String kitchen;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        kitchen = server.addDevice(TestSession.EMAIL, "Kitchen cama", true, "");
        TestSession.signIn();
    }

    @After
    public void tearDown() {
        TestSession.stop(server);
    }

    @Test
    public void placeAlertReachesTheOtherDevices() {
        AlertFormatter.getInstance().sendPlaceAlert(19, "place-hash", 1000L, "geo");
        // The arrival (type 19) with the hashed place, as the other devices store it.
        TestSession.await(() -> server.received(kitchen).contains("alert\n19\nplace-hash"));
    }

    @Test
    public void textIsTheTypeNameOrTheTextForAnUnknownType() {
        assertEquals("Arrived at place", AlertFormatter.format(19, "place-hash"));
        assertEquals("Motion", AlertFormatter.format(7, ""));
        assertEquals("something new", AlertFormatter.format(40, "something new"));
        assertEquals("", AlertFormatter.format(-1, null));
    }
}
