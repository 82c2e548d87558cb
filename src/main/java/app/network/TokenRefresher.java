/*
 * Holds requests that need a fresh access token, runs one GoogleOAuth refresh at a time, and
 * replays the held requests when that refresh reports back. Expiry is judged from the
 * PREF_LAST_GTOKEN_TIME preference against tokenLifetime, with a five-minute margin. enqueue adds
 * to pending and starts a refresh unless one is running. The refresh callback clears refreshing
 * and runs processQueue, which resends plain requests through RequestSender and handles a
 * TokenRefreshRequest by logging in again.
 */
package app.network;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.login.GoogleOAuth;

import analytics.Analytics;

import java.util.concurrent.LinkedBlockingQueue;

public class TokenRefresher {

    static TokenRefresher instance;
    LinkedBlockingQueue<Object> pending = new LinkedBlockingQueue<>();
    boolean refreshing = false;
    /**
     * Keeps at most one TokenRefreshRequest in pending until processQueue takes it out.
     */
    boolean tokenPending = false;

    private int tokenLifetime = 3600; // seconds

    public static TokenRefresher getInstance() {
        if (instance == null) {
            instance = new TokenRefresher();
        }
        return instance;
    }

    public static void logTokenExpiry() {
        final SharedPreferences prefs = AppPrefs.getMainPrefs();
        long time = prefs.getLong("PREF_LAST_GTOKEN_TIME", 0);
        Analytics.logError("ERR_TOKEN_EXPIRED", Long.toString(System.currentTimeMillis() - time));
    }

    public int getTokenLifetime() {
        return tokenLifetime;
    }

    public boolean isTokenExpired() {
        final SharedPreferences prefs = AppPrefs.getMainPrefs();
        // A time that was never stored reads as 0, so the token counts as expired.
        long time = prefs.getLong("PREF_LAST_GTOKEN_TIME", 0);
        // With the default 3600 s lifetime the limit is (3600 - 300) * 1000 ms, so a token counts
        // as expired 55 minutes after it was stored.
        return (System.currentTimeMillis() - time)
                > (getTokenLifetime() - 5 * 60) * 1000;
    }

    public synchronized void enqueue(Object request) {
        // A null request queues nothing and only triggers a refresh if none is running.
        if (request != null) {
            if (request instanceof TokenRefreshRequest) {
                if (!tokenPending) {
                    tokenPending = true;
                    pending.offer(request);
                }
            } else {
                pending.offer(request);
            }
        }

        // Calls made while a refresh is running only queue; the callback ignores the token value
        // and just replays the queue.
        if (!refreshing) {
            refreshing = true;
            GoogleOAuth.refreshAccessToken(true, new GoogleOAuth.TokenCallback() {
                @Override
                public void onResult(String token) {
                    refreshing = false;
                    processQueue();
                }
            });
        }
    }

    public synchronized Object dequeue() {
        return pending.poll();
    }

    /**
     * Runs over what was queued when it started. A request that goes back to the queue (the
     * refresh failed, so the token still counts as expired) waits for the next refresh. Clearing
     * tokenPending lets a later TokenRefreshRequest be queued again.
     */
    synchronized void processQueue() {
        // Counting first bounds the loop even when sendWithAuth parks a request again; that nested
        // enqueue works because this thread already holds the reentrant monitor.
        int queued = pending.size();
        Object request = dequeue();
        while (request != null) {
            if (request instanceof TokenRefreshRequest) {
                tokenPending = false;
                GoogleOAuth.updateEmailPreference(AppPrefs.getLastEmail());
                ((VieApplication) TrackViewApp.getInstance()).login("TokenRefreshed");
            } else if (request instanceof Request) {
                RequestSender.sendWithAuth((Request) request, "process");
            }

            request = --queued > 0 ? dequeue() : null;
        }
    }

    /**
     * Lets callers set the running flag directly, which decides whether the next enqueue starts a
     * refresh.
     */
    public synchronized void setRefreshing(boolean flag) {
        this.refreshing = flag;
    }

    public void setTokenLifetime(int tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }
}
