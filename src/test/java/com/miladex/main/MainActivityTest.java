/*
 * Drives MainActivity under Robolectric against a local AccountServer with a signed-in
 * TestSession. The tests check which tab the launch intent opens, what the toolbar menu items
 * start, and how QR events and a refused camera are handled. Each screen is opened through open(),
 * which records its controller so tearDown can destroy it before unregistering the recorder and
 * stopping the server. The recorder stays on EventBus for the whole test, and lastSelectedTab
 * reads the tab index from the latest TabSelectedEvent it captured.
 */
package com.miladex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.miladex.login.TestSession;
import com.miladex.main.devices.DevicesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import app.cybrook.trackview.R;
import app.navigation.Navigator;
import events.ClearMessagesEvent;
import events.EventBus;

/** The main screen: tabs from the start path and the extras, the Messages menu, the QR scan and permission hooks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own account server.
     */
    AccountServer server;
    final TestSession.Recorder recorder = new TestSession.Recorder();
    /**
     * Every controller built by open(), kept so tearDown can take each one through pause, stop and
     * destroy.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Granted before any screen opens; refusedCameraSendsTheUserToTheAppSettings denies the
        // camera afterwards to reach the refusal path.
        shadowOf(TestSession.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server = TestSession.startServer();
        TestSession.signIn();
        // Registered before any activity opens, so the TabSelectedEvent posted while the screen is
        // set up is captured.
        EventBus.register(recorder);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
        EventBus.unregister(recorder);
        TestSession.stop(server);
    }

    ActivityController<MainActivity> open(Intent intent) {
        // setup() runs create, start and resume; idling the main looper afterwards runs posts
        // queued during those steps, such as main-thread event deliveries, before the test
        // inspects the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    int lastSelectedTab() {
        // -1 means no TabSelectedEvent was recorded; the loop overwrites on each match, so the
        // latest wins, e.g. after tab 2 then tab 1 it returns 1.
        int tab = -1;
        for (Object e : recorder.events)
            if (e instanceof MainActivity.TabSelectedEvent)
                tab = ((MainActivity.TabSelectedEvent) e).tabIndex;
        return tab;
    }

    @Test
    public void startPathLandsOnTheDevicesTab() {
        // As TrackView does with a stored account (and the sign-in screens after a sign-in).
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openMainActivity(launcher);
        // openMainActivity only starts an intent from the launcher; the test takes that intent and
        // opens MainActivity with it, so the activity sees exactly the start path's extras.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity activity = open(started).get();
        assertEquals(0, activity._pager.getCurrentItem());
        // Four pages in the adapter, and the Devices fragment sits first in the fragment manager.
        assertEquals(4, activity.adapter.getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DevicesFragment);
    }

    @Test
    public void opensOnTheTabTheExtraAsksAndIgnoresOneOutOfRange() {
        ActivityController<MainActivity> controller = open(Navigator.createMainIntentFromLogin(TestSession.app(), 2));
        MainActivity activity = controller.get();
        assertEquals(2, activity._pager.getCurrentItem());
        assertEquals(2, lastSelectedTab());

        // A later intent picks another tab; the notification router's tab 10 leaves it as it is.
        controller.newIntent(Navigator.createMainIntentFromLogin(TestSession.app(), 1));
        assertEquals(1, activity._pager.getCurrentItem());
        assertEquals(1, lastSelectedTab());
        // Index 10 is beyond the four pages, so the pager stays on page 1.
        controller.newIntent(Navigator.createMainIntentFromLogin(TestSession.app(), 10));
        assertEquals(1, activity._pager.getCurrentItem());
    }

    @Test
    public void clearItemShowsOnlyOnTheMessagesTabAndPostsClear() {
        MainActivity activity = open(Navigator.createMainIntentFromLogin(TestSession.app(), 0)).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_clear_messages).isVisible());

        // The menu's visibility is updated through the main looper, so the test idles before
        // checking it.
        activity._pager.setCurrentItem(MainActivity.TAB_MESSAGES);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_clear_messages).isVisible());
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_clear_messages));
        assertTrue(recorder.has(ClearMessagesEvent.class));
    }

    @Test
    public void scanOpensTheScannerAndItsAnswerGoesToTheQrHandler() {
        MainActivity activity = open(Navigator.createMainIntentFromLogin(TestSession.app(), 0)).get();
        shadowOf(activity).clickMenuItem(R.id.action_scan_qrcode);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TVCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(4000, scan.requestCode);

        // A code that is not a TV's login QR code is refused by QrCodeScanHandler.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "not a code"));
        assertEquals(activity.getString(R.string.qr_hint_err_code), ShadowToast.getTextOfLatestToast());

        // While a QR sign-in of a TV runs, the screen shows a progress.
        EventBus.post(new MainActivity.QrLoginStartEvent());
        // Posted on the main thread, both the start and the stop events take effect without idling
        // the looper.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        EventBus.post(new MainActivity.QrLoginStopEvent());
        assertFalse(progress.isShowing());
    }

    @Test
    public void menuOpensAboutAndTheContactForm() {
        MainActivity activity = open(Navigator.createMainIntentFromLogin(TestSession.app(), 0)).get();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(com.miladex.about.AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Storage read and write are granted first; the contact form is shown only after the main
        // looper idles.
        shadowOf(TestSession.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull(form.findViewById(R.id.issue));
    }

    @Test
    public void refusedCameraSendsTheUserToTheAppSettings() {
        MainActivity activity = open(Navigator.createMainIntentFromLogin(TestSession.app(), 0)).get();
        // Denied after the screen opened, so the scan tap asks for the camera with request code 4
        // instead of starting the scanner.
        shadowOf(TestSession.app()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).clickMenuItem(R.id.action_scan_qrcode);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(4, request.requestCode);

        // The test answers that request itself with a denial, and the activity reacts by starting
        // the app's details settings screen.
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
