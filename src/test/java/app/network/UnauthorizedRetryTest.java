/*
 * A local server on /query records each Authorization header and answers 401 to "Bearer stale" and
 * 200 "ok" to any other. setUp stores "stale" as the token, so it is not expired and sendWithAuth
 * sends it at once. The 401 reaches the request's error listener, which passes that same request
 * to TokenRefresher.enqueue. The test then checks that every send but the last carried the stale
 * token, that the last carried the newly stored one, and that no further send follows.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miladex.base.AppPrefs;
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
 * A request refused with 401 goes to TokenRefresher (as RecurlyManager hands its failed query):
 * the token is refreshed once, its time stored, and the request retried with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class UnauthorizedRetryTest {
    private HttpServer server;
    /**
     * Headers in arrival order, written from the server's thread.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/query", exchange -> {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            seen.add(auth);
            // the server no longer takes the first token
            int code = auth.equals("Bearer stale") ? 401 : 200;
            byte[] body = (code == 200 ? "ok" : "denied").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppPrefs.setLastEmail("ann@example.com");
        // A just-stored token is not counted as expired, which is why the first send goes straight
        // out with it.
        AppPrefs.saveOauthToken("stale");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    StringRequest request() {
        // A one-element array lets the error listener, built before the request exists, re-queue
        // the request it belongs to.
        final StringRequest[] self = new StringRequest[1];
        self[0] = new StringRequest(Request.Method.GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/query",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answers.add(response);
                    }
                }, new RequestSender.VolleyErrorLogger("query") {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Only a 401 sends the request to the refresher; any other error ends at the
                // logger.
                if (errorCode == 401)
                    TokenRefresher.getInstance().enqueue(self[0]);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The header is built at each send, so the retry after the refresh carries the new
                // token.
                return Collections.singletonMap("Authorization", "Bearer " + AppPrefs.getLastOauthToken());
            }
        };
        return self[0];
    }

    @Test
    public void a401RefreshesOnceAndRetries() throws Exception {
        // a token just stored is not refreshed: the request goes out at once
        assertFalse(TokenRefresher.getInstance().isTokenExpired());
        assertTrue(RequestSender.sendWithAuth(request(), "query"));

        // Polls up to 400 times 25 ms, about 10 s, idling the main looper each round so Volley's
        // listener callbacks can run.
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("ok"), answers);
        // Volley itself tries a 401 once more before the error listener hears of it
        int sent = seen.size();
        // How many stale sends come before the error is reported is left open, so every entry but
        // the last is checked for the stale token.
        for (int i = 0; i < sent - 1; i++)
            assertEquals("Bearer stale", seen.get(i));
        String fresh = AppPrefs.getLastOauthToken();
        assertNotEquals("stale", fresh);
        assertEquals("Bearer " + fresh, seen.get(sent - 1));
        assertFalse(TokenRefresher.getInstance().isTokenExpired());

        // nothing more goes out: the fresh token is not refreshed again
        Thread.sleep(300);
        // After the wait and idle, any further refresh or retry would already show up as a larger
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, seen.size());
    }
}
