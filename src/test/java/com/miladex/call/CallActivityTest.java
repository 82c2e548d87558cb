/*
 * Drives the outgoing call screen against a local account server. Each test signs in, opens
 * CallActivity the way the device list does, and waits for the video call request to reach the
 * camera's jid. It then sends the camera's replies back through the server and checks the screen
 * and the commands the phone sent. call is the shared entry point and accept completes the
 * handshake. Tests that need the control bar run both in that order, because the bar is checked
 * only after the accept and the delayed work that follows it.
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
import android.view.View;

import app.cybrook.trackview.R;

import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.billing.SubscriptionActivity;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import accountserver.AccountServer;
import app.navigation.Navigator;

/** Watching a camera of the account. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * Started before each test and stopped after it, so the messages that received reports never
     * carry over between tests.
     */
    AccountServer server;
    VieApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn();
        // Read after signing in; it gives the call state and this phone's own jid, which the
        // server's replies are addressed to.
        app = TestSession.app();
    }

    @After
    public void tearDown() {
        TestSession.stop(server);
    }

    /** Opens the call screen from a host screen as the device slider does. */
    CallActivity call() {
        // Navigator needs a running activity to launch from. Robolectric records the started
        // intent instead of launching it, so the intent is read back from the host's shadow and
        // opened explicitly.
        Activity host = TestSession.open(Activity.class, null);
        Device camera = AppSession.getInstance().getContact(CAMERA);
        Navigator.openCall(host, camera);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CallActivity a = TestSession.open(CallActivity.class, intent);
        // Returns only once the camera's jid holds the video call request, so replies the tests
        // send afterwards always follow it on the server.
        await(() -> server.received(CAMERA).contains("call\nvideo"));
        return a;
    }

    void accept(CallActivity a) {
        // The accept goes from the camera's jid to this phone's jid, and the wait ends when the
        // application records the call as accepted.
        server.send(CAMERA, app.getSelfJid(), "accept");
        await(app::isCallAccepted);
        // Moves the main looper clock 1.9 s ahead so main-thread work delayed after the accept
        // runs; the loading view and bottom bar checks that follow depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    }

    @Test
    public void callStartsIsAcceptedTogglesAndHangsUp() {
        CallActivity a = call();
        // Until the camera accepts, the loading view stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_container).getVisibility());
        accept(a);
        assertEquals(View.GONE, a.findViewById(R.id.loading_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar_wrapper).getVisibility());

        // Each of the three taps becomes a command to the camera's jid; the audio toggle arrives
        // as disableaudiosend followed by a newline.
        a.findViewById(R.id.bar_flash).performClick();
        a.findViewById(R.id.left_night_vision).performClick();
        a.findViewById(R.id.bar_audio).performClick();
        await(() -> server.received(CAMERA).contains("enableflash")
                && server.received(CAMERA).contains("enablellp")
                && server.received(CAMERA).contains("disableaudiosend\n"));

        // Hanging up finishes the screen at once, then sends userhangup, clears the active call
        // and stores the camera as the last callee.
        a.findViewById(R.id.stop_call_bt).performClick();
        assertTrue(a.isFinishing());
        await(() -> server.received(CAMERA).contains("userhangup"));
        assertFalse(app.isCallActive());
        assertEquals(CAMERA, AppPrefs.getMainPrefs().getString("PREF_LAST_CALLEE_JID", null));
    }

    @Test
    public void withoutADeviceTheScreenClosesAtOnce() {
        // Built with no intent, so no device is passed; create alone makes the screen finish
        // itself, and destroy releases it.
        org.robolectric.android.controller.ActivityController<CallActivity> c =
                Robolectric.buildActivity(CallActivity.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void hangUpRightAfterTheAcceptShowsNoBarsLater() {
        CallActivity a = call();
        server.send(CAMERA, app.getSelfJid(), "accept");
        await(app::isCallAccepted);
        // The hang-up comes before the clock is advanced, so the delayed work that shows the bars
        // after an accept must find the call already ended.
        a.findViewById(R.id.stop_call_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar_wrapper).getVisibility());
    }

    @Test
    public void calleeBackUnderANewJidRestartsTheCall() throws Exception {
        CallActivity a = call();
        // Same camera under a different jid: the roster is replaced by one entry for the new jid,
        // and an ack from it moves the call peer and the screen's device there without closing the
        // screen.
        String newJid = CAMERA + "-2";
        AppSession.getInstance().setRoster(new org.json.JSONArray("[{\"jid\":\"" + newJid
                + "\",\"dname\":\"Kitchen cama\",\"status\":\"Online\"}]"), app.getSelfJid());
        server.send(newJid, app.getSelfJid(), "ack");
        await(() -> newJid.equals(app.getCallPeer()));
        assertEquals(newJid, a.device.jid);
        assertFalse(a.isFinishing());
    }

    @Test
    public void busyDeviceEndsTheCall() {
        CallActivity a = call();
        // A busy reply closes the screen, and the latest toast ends with the unavailable text.
        server.send(CAMERA, app.getSelfJid(), "devicebusy");
        await(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.user_not_available)));
    }

    @Test
    public void switchCameraAsksTheDevice() {
        CallActivity a = call();
        accept(a);
        a.findViewById(R.id.bar_switch_camera).performClick();
        await(() -> server.received(CAMERA).contains("switchcamera"));
        assertEquals(a.getString(R.string.switching_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hdDialogWithoutPlanOpensSubscription() {
        CallActivity a = call();
        accept(a);
        // Without an HD plan, the HD button shows the plan-required message. Its positive button
        // opens SubscriptionActivity for the HD tier and closes the call screen.
        a.findViewById(R.id.image_hd).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.hd_video_dialog_content_plan),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sheet = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(PurchaseManager.getHdVideoTier(), sheet.getIntExtra("com.miladex.EXTRA_PLAN", 0));
        assertTrue(a.isFinishing());
    }
}
