/*
 * Checks that EventBus hands a posted event to a registered subscriber's onEventMainThread method
 * for that event's type, and runs it on the main looper's thread rather than the posting thread. A
 * background thread posts, and the Robolectric main looper is idled before delivery is expected.
 */
package com.miladex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import events.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    static class Ping {
    }

    static class Other {
    }

    @Test
    public void deliversOnMainLooperByTypeAndStopsAfterUnregister() throws Exception {
        final List<Object> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        // Only Ping has a handler here, so the Other posted below must leave the list unchanged.
        EventBus.EventSubscriber listener = new EventBus.EventSubscriber() {
            public void onEventMainThread(Ping event) {
                got.add(event);
                threads.add(Thread.currentThread());
            }
        };
        EventBus.register(listener);
        Ping ping = new Ping();
        Thread poster = new Thread(() -> EventBus.post(ping));
        poster.start();
        poster.join();
        // Joining the poster proves the post has returned, yet nothing has arrived: delivery waits
        // in the main looper's queue until idle() runs it.
        assertEquals(0, got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertSame(ping, got.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        EventBus.post(new Other());
        assertEquals(1, got.size());

        // After unregister, idling the looper must deliver nothing more, so the count stays at the
        // single Ping from before.
        EventBus.unregister(listener);
        EventBus.post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
