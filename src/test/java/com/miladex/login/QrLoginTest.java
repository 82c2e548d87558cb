/*
 * Tests QR login from both sides, with a fresh account server, a local Moquette MQTT broker and an
 * event recorder set up for every test. On the showing side, ShowQRCodeActivity renders a QR
 * image; the test decodes it with ZXing into a list of connections. The test then acts as the
 * phone, sending a login code over the listed socket or MQTT topic and reading the confirmation.
 * On the phone side, QrCodeScanHandler is fed scanned text, sends the account token, and falls
 * back from an unreachable socket to MQTT. Blocking socket calls run on a single peer thread while
 * the main thread pumps the looper.
 */
package com.miladex.login;

import static com.miladex.login.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;
import com.miladex.login.qrMsg.ConfirmMsg;
import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.login.qrMsg.LoginMsg;
import com.miladex.main.ShowQRCodeActivity;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import accountserver.AccountServer;
import events.EventBus;
import events.QrLoginFailEvent;
import events.QrLoginSuccessEvent;

/** QR login on both sides, over a local socket and over a local MQTT broker. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    /**
     * Parses the JSON replies into the message classes.
     */
    static final Gson gson = new Gson();
    AccountServer server;
    Server broker;
    /**
     * Found by binding a ServerSocket to port 0 and closing it, then handed to the broker.
     */
    int brokerPort;
    /**
     * Keeps blocking socket exchanges off the main thread, so await can keep running the looper
     * while one waits.
     */
    final ExecutorService peer = Executors.newSingleThreadExecutor();
    final TestSession.Recorder recorder = new TestSession.Recorder();

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        // "qr-code-1" is tied to TestSession.EMAIL; any other code is expected to be refused.
        server.addCode("qr-code-1", TestSession.EMAIL);
        try (ServerSocket s = new ServerSocket(0)) {
            brokerPort = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(brokerPort));
        // No websocket listener and no persistence; anonymous access lets the Paho clients connect
        // without credentials.
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        // The displayed MQTT entry carries this address, as the mobile-network test checks.
        AppPrefs.saveStringToMain(QrLoginClient.PREF_QR_BROKER, "127.0.0.1:" + brokerPort);
        EventBus.register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.unregister(recorder);
        // Interrupts any peer task still waiting before the broker and server go down.
        peer.shutdownNow();
        broker.stopServer();
        TestSession.stop(server);
    }

    <T> T awaitPeer(Callable<T> task) throws Exception {
        // await pumps the main looper until the task is done; get then returns its result or
        // rethrows its failure wrapped in ExecutionException.
        Future<T> f = peer.submit(task);
        await(f::isDone);
        return f.get();
    }

    /** Opens the QR screen and reads back the connection list its QR image carries. */
    List<ConnectionMsg> showCode(int network) throws Exception {
        TestSession.setNetwork(network);
        ShowQRCodeActivity a = TestSession.open(ShowQRCodeActivity.class, null);
        ImageView iv = a.findViewById(R.id.qrcode_view);
        // On Wi-Fi the list holds a socket entry and an MQTT entry; on other networks it holds
        // only the MQTT entry.
        int expected = network == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        List<ConnectionMsg> list = null;
        long end = System.currentTimeMillis() + 15000;
        // The image is decoded again until the list reaches the expected size or 15 seconds pass.
        // If that never happens, the last list is returned and the caller's index checks fail.
        while (System.currentTimeMillis() < end) {
            await(() -> iv.getDrawable() instanceof BitmapDrawable);
            String text = decode(((BitmapDrawable) iv.getDrawable()).getBitmap());
            // Only the text after this prefix is the encoded connection list.
            assertTrue(text.startsWith(AppConfig.chomeUrl));
            list = QrMsgCodec.parseConnectionList(text);
            if (list.size() == expected)
                break;
            Thread.sleep(50);
        }
        assertEquals(a.getString(R.string.qr_login_sub_title), ((android.widget.TextView) a.findViewById(R.id.qrcode_sub_title)).getText().toString());
        return list;
    }

    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Fills ARGB ints row by row with a stride of one row width, the layout RGBLuminanceSource
        // reads.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Sends one length-prefixed UTF message per connection and reads one reply.
     */
    static String socketExchange(String host, int port, String msg) throws Exception {
        try (Socket s = new Socket(host, port)) {
            new DataOutputStream(s.getOutputStream()).writeUTF(msg);
            return new DataInputStream(s.getInputStream()).readUTF();
        }
    }

    @Test
    public void displayLogsInWithCodeFromSocketAndConfirms() throws Exception {
        List<ConnectionMsg> list = showCode(ConnectivityManager.TYPE_WIFI);
        assertTrue(list.get(0).isSocketConfig());
        assertTrue(list.get(0).pt > 0);
        assertTrue(list.get(1).isMqttConfig());

        int port = list.get(0).pt;
        // An unknown code gets r 0 and leaves the display logged out.
        String reply = awaitPeer(() -> socketExchange("127.0.0.1", port, "{\"c\":\"bad-code\"}"));
        assertEquals(0, gson.fromJson(reply, ConfirmMsg.class).r);
        assertFalse(TestSession.app().isLoggedIn());
        // an unreadable message is refused at once
        reply = awaitPeer(() -> socketExchange("127.0.0.1", port, "not a login"));
        assertEquals(0, gson.fromJson(reply, ConfirmMsg.class).r);

        // The registered code gets r 1 and logs the display in.
        reply = awaitPeer(() -> socketExchange("127.0.0.1", port, "{\"c\":\"qr-code-1\"}"));
        assertEquals(1, gson.fromJson(reply, ConfirmMsg.class).r);
        assertTrue(TestSession.app().isLoggedIn());
    }

    @Test
    public void displayLogsInWithCodeFromMqttAndConfirms() throws Exception {
        // On a mobile network the only entry is the MQTT one.
        List<ConnectionMsg> list = showCode(ConnectivityManager.TYPE_MOBILE);
        ConnectionMsg mqtt = list.get(0);
        assertEquals("127.0.0.1:" + brokerPort, mqtt.s);

        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        MqttClient phone = new MqttClient("tcp://127.0.0.1:" + brokerPort, "phone", new MemoryPersistence());
        phone.connect();
        // Subscribing before publishing means the non-retained reply cannot arrive unseen.
        phone.subscribe("test/phone", (t, m) -> answers.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        // Publishes at QoS 1 on the display's topic and names "test/phone" as the reply topic.
        phone.publish(mqtt.tp, "{\"c\":\"qr-code-1\",\"tp\":\"test/phone\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        await(() -> !answers.isEmpty());
        ConfirmMsg confirm = gson.fromJson(answers.take(), ConfirmMsg.class);
        phone.disconnect();

        assertEquals(1, confirm.r);
        // The confirmation echoes the display's own topic.
        assertEquals(mqtt.tp, confirm.tp);
        assertTrue(TestSession.app().isLoggedIn());
    }

    static String qrText(ConnectionMsg... connections) {
        // Builds text in the same form the QR image carries: the URL prefix followed by the
        // encoded connection list.
        return AppConfig.chomeUrl + QrMsgCodec.toEncodedJson(Arrays.asList(connections));
    }

    /**
     * p is the type, s the host (for MQTT, "host:port"), pt the port and tp the topic.
     */
    static ConnectionMsg connection(int type, String host, int port, String topic) {
        ConnectionMsg c = new ConnectionMsg();
        c.p = type;
        c.s = host;
        c.pt = port;
        c.tp = topic;
        return c;
    }

    @Test
    public void displaySignsInWithTheTokenThePhoneSendsAndKeepsIt() throws Exception {
        server.addAccount(TestSession.EMAIL, "ann", "secret");  // no token until the server makes one
        List<ConnectionMsg> list = showCode(ConnectivityManager.TYPE_WIFI);
        TestSession.signIn();
        String token = AppPrefs.getLastOauthToken();
        assertFalse(token.isEmpty());
        QrCodeScanHandler phone = new QrCodeScanHandler();
        phone.register();
        // Passes the two Wi-Fi entries, socket first, as a scan of the displayed code.
        phone.handleScanResult(qrText(list.get(0), list.get(1)));

        // The code is on its way; the showing side holds nothing but what it receives.
        VieApplication.prepareLogin();
        // Clearing these leaves the token from the phone as the display's only way to log in.
        AppPrefs.setLastEmail(null);
        AppPrefs.setPassword(null);
        AppPrefs.saveOauthToken(null);
        await(() -> recorder.has(QrLoginSuccessEvent.class) && TestSession.app().isLoggedIn());
        // The display must keep exactly the token the phone sent.
        assertEquals(token, AppPrefs.getLastOauthToken());
        assertTrue(AppPrefs.hasStoredCredentials());
        phone.unregister();
    }

    @Test
    public void phoneFallsBackToMqttWhenSocketIsUnreachable() throws Exception {
        TestSession.signIn();
        QrCodeScanHandler handler = new QrCodeScanHandler();
        handler.register();
        BlockingQueue<String> codes = new ArrayBlockingQueue<>(4);
        MqttClient display = new MqttClient("tcp://127.0.0.1:" + brokerPort, "display", new MemoryPersistence());
        display.connect();
        display.subscribe("test/display", (t, m) -> codes.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        int closed;
        // Bound and then closed, so nothing listens on it and the socket attempt fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        handler.handleScanResult(qrText(connection(ConnectionMsg.TYPE_SOCKET, "127.0.0.1", closed, null),
                connection(ConnectionMsg.TYPE_MQTT, "127.0.0.1:" + brokerPort, 0, "test/display")));

        await(() -> !codes.isEmpty());
        LoginMsg login = gson.fromJson(codes.take(), LoginMsg.class);
        // The phone sends its account token as the code.
        assertEquals("tok-ann", login.c);
        // Replying r 0 on the phone's topic must raise the failure event and no success event.
        display.publish(login.tp, "{\"r\":0,\"tp\":\"test/display\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        await(() -> recorder.has(QrLoginFailEvent.class));
        assertFalse(recorder.has(QrLoginSuccessEvent.class));
        display.disconnect();
        handler.unregister();
        handler.disconnect();
    }

    @Test
    public void badCodeShowsHint() {
        // A URL without the QR prefix only shows the error hint.
        new QrCodeScanHandler().handleScanResult("http://example.com/not-a-login");
        assertEquals(TestSession.app().getString(R.string.qr_hint_err_code), ShadowToast.getTextOfLatestToast());
        assertNotNull(QrMsgCodec.parseConnectionList(qrText(connection(ConnectionMsg.TYPE_SOCKET, "h", 1, null))));
    }
}
