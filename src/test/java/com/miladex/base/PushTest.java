/*
 * Runs a local PushServer on a free port and points PREF_PUSH_SEND_URL at it. Requests from
 * PushMessenger and CloudPush then land there, and the test reads them back as Received records of
 * path, authorization and JSON body. Sends complete asynchronously, so each test waits through
 * SessionTest.await until the server or the EventBus listener has seen the result. tearDown
 * unregisters the listener, stops the server and resets the remote config and Firestore singletons
 * so that nothing carries into later tests.
 */
package com.miladex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import devicesync.FirestoreSync;
import events.EventBus;
import pushserver.PushServer;

/** Push sends go through RequestSender to the push services' replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    PushServer server;
    final List<Object> events = new ArrayList<>();
    final EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
        public void onEventMainThread(FirestoreSync.RefreshEvent e) {
            events.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getUrl reports the real address.
        server = new PushServer().start(0);
        AppPrefs.saveStringToMain("PREF_PUSH_SEND_URL", server.getUrl() + "/fcm/send");
        AppPrefs.setLastEmail("ann@example.com");
        AppPrefs.saveOauthToken("token-1");
        // The listener collects FirestoreSync.RefreshEvent posts, which the cloud push error case
        // waits for.
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        EventBus.unregister(listener);
        server.stop();
        FirebaseRemoteConfig.getInstance().reset();
        FirebaseFirestore.getInstance().clearAll();
    }

    @Test
    public void aTopicMessageGoesOutWithTheServerKey() throws Exception {
        PushMessenger.subscribeTopic();
        // Per this value the topic is /topics/ followed by the email with '@' replaced by '%'.
        assertEquals("/topics/ann%example.com", PushMessenger.getTopic());

        assertTrue(PushMessenger.sendToTopic("ping", "{}"));
        SessionTest.await(() -> server.getReceived().size() == 1);

        PushServer.Received r = server.getReceived().get(0);
        assertEquals("/fcm/send", r.path);
        // The server key travels in the Authorization header with a "key=" prefix.
        assertEquals("key=" + PushMessenger.serverKey, r.authorization);
        assertEquals("/topics/ann%example.com", r.body.getString("to"));
        // data.message is the command and payload joined with no separator: "ping" + "{}" gives
        // "ping{}".
        assertEquals("ping{}", r.body.getJSONObject("data").getString("message"));
        assertEquals("high", r.body.getString("priority"));
    }

    @Test
    public void anUnregisteredDeviceLosesItsDocument() throws Exception {
        Map<String, Object> doc = new HashMap<>();
        doc.put("dname", "Kitchen cama");
        // Seeds one device document and syncs, so FirestoreSync starts with exactly one device.
        FirebaseFirestore.getInstance().collection("accounts/ann@example.com/devices").document("dev-2").set(doc);
        FirestoreSync.getInstance().sync();
        assertEquals(1, count(FirestoreSync.getInstance().getDevices()));

        // The server now answers sends to this token as unregistered, and that reply must lead the
        // app to delete the device document.
        server.markUnregistered("token-of-dev-2");
        String message = devicesync.MessageBuilder.build("dev-2", "refresh", "");
        PushMessenger.sendMessage("token-of-dev-2", message);
        SessionTest.await(() -> count(FirestoreSync.getInstance().getDevices()) == 0);
        assertTrue(!FirebaseFirestore.getInstance().collection("accounts/ann@example.com/devices")
                .document("dev-2").get().getResult().exists());
    }

    @Test
    public void aCloudPushReachesTheFunctionNamedByTheRemoteConfig() throws Exception {
        // The URL only reaches CloudPush through fetchConfig, so the fetch must run before
        // sendPush.
        FirebaseRemoteConfig.getInstance().setFetchedValue("cloudUrl", server.getUrl() + "/sendPush");
        RemoteConfigManager.getInstance().fetchConfig();

        final List<JSONObject> answers = new ArrayList<>();
        // The ttl of 60 reappears in the request body; answers::add receives the server's JSON
        // reply.
        CloudPush.sendPush("dev-2", "hello", 60, false, answers::add);
        SessionTest.await(() -> answers.size() == 1);
        PushServer.Received r = server.getReceived().get(0);
        assertEquals("/sendPush", r.path);
        assertEquals("token-1", r.body.getString("access_token"));
        assertEquals("dev-2", r.body.getString("device_id"));
        assertEquals(60, r.body.getInt("ttl"));

        // error 5: the target's document is gone
        server.setDeviceError("dev-3", "5");
        events.clear();
        CloudPush.sendPush("dev-3", "hello", 0, false, answers::add);
        // Waits for the refresh event; answers still holding 1 shows that the error reply did not
        // reach the callback.
        SessionTest.await(() -> !events.isEmpty());
        assertEquals(1, answers.size());
    }

    /**
     * Counts any Iterable, since getDevices is only iterated here and not assumed to be a
     * Collection.
     */
    static int count(Iterable<?> items) {
        int n = 0;
        for (Object o : items)
            n++;
        return n;
    }
}
