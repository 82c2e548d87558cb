/*
 * Drives the app's connectivity handling through Robolectric. network() sets the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and idles the main looper,
 * so the receiver and the bus delivery finish before the caller asserts. The test checks the
 * network type stored in AppSession after wifi, mobile and no network, and the connected flag of
 * each NetworkChangeEvent. tearDown unregisters the listener because the bus outlives the test.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.miladex.base.AppSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import events.EventBus;
import events.NetworkChangeEvent;

/** The app's connectivity handler: a change is posted to the screens and sets the session's network type. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeTest {
    private final List<Boolean> seen = new ArrayList<>();
    /**
     * Events reach onEventMainThread on the main looper, so seen fills only after the looper is
     * idled.
     */
    private final EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
        public void onEventMainThread(NetworkChangeEvent event) {
            seen.add(event.connected);
        }
    };

    @After
    public void tearDown() {
        EventBus.unregister(listener);
    }

    private static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the handler then stores 0 and posts connected
        // false.
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiThenMobileThenNothing() {
        EventBus.register(listener);

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, AppSession.getInstance().getNetworkType());

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, AppSession.getInstance().getNetworkType());

        network(null);
        assertEquals(0, AppSession.getInstance().getNetworkType());

        // One event per broadcast, in order: wifi and mobile report connected, and no network
        // reports not connected.
        List<Boolean> expected = new ArrayList<>();
        expected.add(true);
        expected.add(true);
        expected.add(false);
        assertEquals(expected, seen);
    }
}
