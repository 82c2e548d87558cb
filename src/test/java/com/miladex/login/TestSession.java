package com.miladex.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import events.EventBus;

/** Shared set-up of the login and call tests: the account server stand-in and a signed-in session. */
public class TestSession {
    public static final String EMAIL = "ann@example.com";
    public static final String CAMERA = "ann@trackview/Kitchen cama";

    /** Runs the main looper until the condition holds (server calls answer on other threads). */
    public static void await(BooleanSupplier condition) {
        await(15000, condition);
    }

    /** The same, giving up after the given milliseconds. */
    public static void await(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Account "ann" (password "secret", token "tok-ann") with an online camera, on 127.0.0.1. */
    public static AccountServer startServer() throws Exception {
        grantMedia();
        AccountServer server = new AccountServer().start(0);
        server.addAccount(EMAIL, "ann", "secret").token = "tok-ann";
        server.addDevice(EMAIL, "Kitchen cama", true, "");
        AppPrefs.setLocalServerEnabled(true);
        VieApplication.localServer = "127.0.0.1:" + server.getPort();
        return server;
    }

    /** The screens check camera and microphone on resume. */
    public static void grantMedia() {
        enableClicks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Bound buttons ignore a click until the main looper re-enables them; a test that ended without
     * running the looper would leave them off for the next test.
     */
    public static void enableClicks() {
        try {
            java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks a view and runs the main looper (which re-enables the bound buttons). */
    public static void click(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static VieApplication app() {
        return (VieApplication) RuntimeEnvironment.getApplication();
    }

    public static void signIn() {
        VieApplication.prepareLogin();
        AppPrefs.setLastEmail(EMAIL);
        AppPrefs.setLastUsername("ann");
        AppPrefs.setPassword("secret");
        app().startLogin("NewLogin");
        await(() -> app().isLoggedIn());
    }

    static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen; stop() destroys it, so its bus listeners do not outlive the test. */
    public static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    public static void track(org.robolectric.android.controller.ActivityController<?> c) {
        opened.add(c);
    }

    public static void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened)
            c.pause().stop().destroy();
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stop(AccountServer server) {
        closeScreens();
        app().clearLogin();
        app().messageManager.shutdown();
        server.stop();
    }

    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Collects the bus events of the given types. */
    public static class Recorder extends EventBus.EventSubscriber {
        public final List<Object> events = new ArrayList<>();

        public void onEventMainThread(Object event) {
            events.add(event);
        }

        public boolean has(Class<?> type) {
            for (Object e : events)
                if (type.isInstance(e))
                    return true;
            return false;
        }
    }
}
