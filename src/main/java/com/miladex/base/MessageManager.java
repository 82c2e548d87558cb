/*
 * Keeps two single-thread executors: one runs one-off server calls in order, the other repeats
 * poll() with a fixed delay while started. poll hands the server's answer to the application's
 * handler, so onMessage and onRoster run on the main thread, one post per message in the order
 * received. start and stop can be called twice without effect, and shutdown stops both; a later
 * execute builds a fresh call executor.
 */
package com.miladex.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.navigation.Logger;

/**
 * Runs the session's server calls off the main thread, and while signed in fetches the messages
 * other devices sent to this one ({@code <server>/poll}) and hands each to the application on the
 * main thread.
 */
public class MessageManager {

    static final long POLL_INTERVAL_MS = 1000;

    private final VieApplication app;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService poller;
    private ScheduledFuture<?> pollTask;

    public MessageManager(VieApplication app) {
        this.app = app;
    }

    /** Runs a server call in the background; dropped after shutdown. */
    public synchronized void execute(Runnable task) {
        // A shut-down executor is replaced instead of being left to reject the task.
        if (executor.isShutdown())
            executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Logger.info("MessageManager: task rejected");
        }
    }

    /** Starts fetching messages (signed in). */
    public synchronized void start() {
        if (pollTask != null)
            return;
        // The poller survives stop(); only shutdown() ends it, and a later start() builds a new
        // one.
        if (poller == null || poller.isShutdown())
            poller = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, the first fetch runs at once and each next one starts 1 s after the
        // previous returns, so slow fetches never overlap.
        pollTask = poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** Stops fetching messages (signed out). */
    public synchronized void stop() {
        if (pollTask != null) {
            // false lets a fetch already running finish, so its messages may still be posted after
            // stop.
            pollTask.cancel(false);
            pollTask = null;
        }
    }

    public synchronized boolean isPolling() {
        return pollTask != null;
    }

    /** Stops everything (the main service ends). */
    public synchronized void shutdown() {
        stop();
        if (poller != null)
            poller.shutdown();
        executor.shutdown();
    }

    /** One fetch of the waiting messages. */
    void poll() {
        String session = app.getSessionId();
        // Checked on each run, so a poll after sign-out sends nothing even before stop() is
        // called.
        if (session == null || !app.isLoggedIn())
            return;
        JSONObject req = new JSONObject();
        try {
            req.put("session", session);
        } catch (JSONException e) {
            return;
        }
        final JSONObject answer;
        try {
            answer = SessionClient.post("poll", req);
        } catch (IOException e) {
            Logger.info("poll failed: %s", e.toString());
            return;
        }
        // Any result other than "ok" goes whole to onRoster, and no messages are read from it.
        if (!"ok".equals(answer.optString("result"))) {
            app.handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onRoster(answer);
                }
            });
            return;
        }
        JSONArray messages = answer.optJSONArray("messages");
        // A missing array means no messages, and null entries are skipped.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m == null)
                continue;
            final String from = m.optString("from");
            final String body = m.optString("body");
            app.handler.post(new Runnable() {
                @Override
                public void run() {
                    app.onMessage(from, body);
                }
            });
        }
    }
}
