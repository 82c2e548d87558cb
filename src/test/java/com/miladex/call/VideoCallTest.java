/*
 * Covers two-way video calls through a local account server. It tests the camera calling this
 * phone, the ring screen that opens, and the callee's VideoCallActivity after an accept, plus this
 * phone calling the camera. ring injects the incoming request and checks the ring screen's caller
 * name and title. The tests then answer, reject, let the ring go unanswered or have the caller
 * hang up, and check what the phone sent back to the camera's jid.
 */
package com.miladex.call;

import static com.miladex.login.TestSession.CAMERA;
import static com.miladex.login.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import com.miladex.base.AppSession;
import com.miladex.base.VieApplication;
import com.miladex.login.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import accountserver.AccountServer;
import app.navigation.Navigator;

/** Two-way calls: the ring screen, the callee's call screen and the caller's. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    AccountServer server;
    VieApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn();
        app = TestSession.app();
    }

    @After
    public void tearDown() {
        TestSession.stop(server);
    }

    /** The camera device calls this phone; the app opens the ring screen. */
    IncomingCallActivity ring() {
        server.send(CAMERA, app.getSelfJid(), "call\nvideo");
        // A one-element array lets the lambda keep the intent it reads, because a lambda may only
        // capture effectively final locals; the wait ends on the first intent the application
        // starts.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IncomingCallActivity.class.getName(), started[0].getComponent().getClassName());
        IncomingCallActivity a = TestSession.open(IncomingCallActivity.class, started[0]);
        // The name shown must match the contact name the signed-in session holds for CAMERA, not
        // the jid.
        assertEquals("Kitchen cam", ((TextView) a.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(a.getString(R.string.nick_call_request), ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        return a;
    }

    @Test
    public void acceptedCallRunsAsCalleeAndHangsUp() {
        IncomingCallActivity ring = ring();
        // Accepting closes the ring screen, sends accept to the camera and starts
        // VideoCallActivity. That screen runs as callee, uses the camera as its device and shows a
        // local camera surface.
        ring.findViewById(R.id.accept).performClick();
        assertTrue(ring.isFinishing());
        await(() -> server.received(CAMERA).contains("accept"));

        Intent next = shadowOf(ring).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), next.getComponent().getClassName());
        VideoCallActivity call = TestSession.open(VideoCallActivity.class, next);
        assertFalse(call.isFinishing());
        assertTrue(call.isCallee);
        assertEquals(CAMERA, call.device.jid);
        FrameLayout local = call.findViewById(R.id.local_container);
        assertTrue(local.getChildAt(0) instanceof SurfaceView);

        call.findViewById(R.id.stop_call_bt).performClick();
        await(() -> server.received(CAMERA).contains("userhangup"));
        assertFalse(app.isCallActive());
    }

    /**
     * Counts exact devicebusy bodies sent to the camera, so a second busy reply can be told from
     * the first; contains would already be true after one.
     */
    int busyCount() {
        int n = 0;
        for (String body : server.received(CAMERA))
            if (body.equals("devicebusy"))
                n++;
        return n;
    }

    @Test
    public void rejectedAndUnansweredCallsTellTheCallerBusy() {
        // Rejecting sends exactly one busy reply.
        ring().findViewById(R.id.reject).performClick();
        await(() -> busyCount() == 1);

        IncomingCallActivity second = ring();
        // The second ring is left unanswered. Moving the main looper 16 s ahead lets the screen's
        // own timeout close it, which sends a second busy reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(second.isFinishing());
        await(() -> busyCount() == 2);
    }

    @Test
    public void callerHangupClosesTheRingScreen() {
        IncomingCallActivity ring = ring();
        // When the caller hangs up first, the ring screen just closes and sends no busy reply.
        server.send(CAMERA, app.getSelfJid(), "userhangup");
        await(ring::isFinishing);
        assertFalse(server.received(CAMERA).contains("devicebusy"));
    }

    @Test
    public void twoWayCallerTogglesItsOwnMediaAndEndsWithThePeer() {
        Activity host = TestSession.open(Activity.class, null);
        // The phone calls the camera itself with the start flag set, so the request goes out as
        // call auto and this side is not the callee.
        Navigator.openCallWithStart(host, AppSession.getInstance().getContact(CAMERA), true);
        VideoCallActivity call = TestSession.open(VideoCallActivity.class, shadowOf(host).getNextStartedActivity());
        await(() -> server.received(CAMERA).contains("call\nauto"));
        assertFalse(call.isCallee);

        call.findViewById(R.id.bar_audio).performClick();
        call.findViewById(R.id.bar_video).performClick();
        // Both toggles change the application's own send state; turning video off also takes the
        // local preview out of its container.
        assertFalse(app.isAudioSend());
        assertFalse(app.isVideoSend());
        assertEquals(0, ((FrameLayout) call.findViewById(R.id.local_container)).getChildCount());
        server.send(CAMERA, app.getSelfJid(), "userhangup");
        await(call::isFinishing);
        // two-way: the toggles change what this phone sends, they are not asked of the device
        assertFalse(server.received(CAMERA).toString(), server.received(CAMERA).contains("disableaudiosend\n"));
        assertFalse(server.received(CAMERA).contains("disablevideosend\n"));
    }
}
