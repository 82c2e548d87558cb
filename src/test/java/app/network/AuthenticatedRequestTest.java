/*
 * Checks RequestSender.sendWithAuth against a local HttpServer that records each Authorization
 * header it gets and answers "ok". Each request reads its token from AppPrefs at send time, so the
 * recorded header shows which token actually went out. With an expired token, sendWithAuth returns
 * false and the request is held until TokenRefresher stores a new token; a second call then
 * returns true and sends at once. Another test drives TokenRefresher's refreshing flag and queue
 * by hand, and tearDown re-enables auth because that flag is static.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miladex.base.AppPrefs;
import com.miladex.login.TestSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Authenticated requests: with an expired token the request waits for the token refresh and then
 * goes out with the new token; while auth is disabled nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatedRequestTest {
    private HttpServer server;
    /**
     * Copy-on-write lists, because the server's handler thread appends to them while the test
     * thread reads them.
     */
    private final List<String> authHeaders = new CopyOnWriteArrayList<>();
    private final List<String> responses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which request() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files", exchange -> {
            // String.valueOf turns a missing header into "null", so a request without auth is
            // still counted.
            authHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppPrefs.setLastEmail("ann@example.com");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // RequestSender's auth flag is static, so the value cleared by
        // nothingIsSentWhileAuthIsDisabled would otherwise carry into later tests.
        RequestSender.setAuthEnabled(true);
    }

    private StringRequest request() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files";
        return new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responses.add(response);
            }
        }, new RequestSender.VolleyErrorLogger("test")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley asks for headers, not when the request is built,
                // so a request held during a refresh goes out with the token stored afterwards.
                return Collections.singletonMap("Authorization", "Bearer " + AppPrefs.getLastOauthToken());
            }
        };
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheRequestGoesOut() throws Exception {
        assertTrue(TokenRefresher.getInstance().isTokenExpired());

        // false means the request was not sent now but held until the refresh ends.
        assertFalse(RequestSender.sendWithAuth(request(), "files"));
        TestSession.await(5000, () -> responses.size() >= 1);

        assertEquals(Collections.singletonList("ok"), responses);
        String token = AppPrefs.getLastOauthToken();
        assertNotNull(token);
        // Exactly one recorded header: the held request went out once, and only with the refreshed
        // token.
        assertEquals(Collections.singletonList("Bearer " + token), authHeaders);
        assertFalse(TokenRefresher.getInstance().isTokenExpired());

        // With the fresh token the next request goes out at once.
        assertTrue(RequestSender.sendWithAuth(request(), "files"));
        TestSession.await(5000, () -> responses.size() >= 2);
        assertEquals("Bearer " + token, authHeaders.get(1));
    }

    @Test
    public void aRequestStillExpiredAfterTheRefreshWaitsForTheNextOne() throws Exception {
        TokenRefresher refresher = TokenRefresher.getInstance();
        // A refresh marked as running makes sendWithAuth queue the request instead of sending it.
        refresher.setRefreshing(true);
        assertFalse(RequestSender.sendWithAuth(request(), "files"));
        // The refresh ends but failed, so the token still counts as expired.
        refresher.setRefreshing(false);
        // The drain runs on its own thread with a 5000 ms bounded join, so a drain that blocks
        // fails the assertion instead of hanging the test.
        Thread drain = new Thread(refresher::processQueue);
        drain.start();
        drain.join(5000);
        assertFalse(drain.isAlive());
        // The request is still queued after the drain because the token stayed expired.
        assertNotNull(refresher.dequeue());
        // and the next refresh has started
        TestSession.await(5000, () -> !refresher.isTokenExpired());
        // Clears the singleton so the next test starts with a fresh queue and fresh flags.
        TokenRefresher.instance = null;
    }

    @Test
    public void nothingIsSentWhileAuthIsDisabled() throws Exception {
        RequestSender.setAuthEnabled(false);
        assertFalse(RequestSender.sendWithAuth(request(), "files"));
        // The pause gives a background send time to reach the server, and idle runs any posted
        // main-looper work, so an empty list means nothing was sent, not just nothing yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(authHeaders.isEmpty());
    }
}
