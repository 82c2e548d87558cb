/*
 * Opens MainActivity on a local AccountServer whose account's devices each test adds, then reads
 * the Devices tab's list, rows and empty view. setUp points the app at the server by enabling the
 * local server pref and setting VieApplication.localServer to the server's port. openDevicesTab
 * signs in first, while openMainScreen leaves the app signed out. Rows are built by calling the
 * wrapped DeviceAdapter's getView directly, so the assertions get the DeviceCell for any position
 * without scrolling. tearDown destroys any controller the test left open before stopping the
 * server.
 */
package com.miladex.main.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.billing.SubscriptionActivity;
import com.miladex.call.CallActivity;
import com.miladex.login.TestSession;
import com.miladex.main.MainActivity;
import com.miladex.map.ShowMapActivity;
import com.miladex.remote.ConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import accountserver.AccountServer;
import app.cybrook.trackview.R;
import app.navigation.Navigator;

/** The Devices tab: the account's devices from the roster, their rows, the empty view and the slider's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest {

    AccountServer server;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(TestSession.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The in-memory Firestore outlives a test: no device documents from an earlier one.
        FirebaseFirestore.getInstance().clearAll();
        // start(0) lets the server pick a free port; the actual port is read back with getPort()
        // below.
        server = new AccountServer().start(0);
        // This is the account TestSession.signIn uses, with its token set here rather than left to
        // the server.
        server.addAccount(TestSession.EMAIL, "ann", "secret").token = "tok-ann";
        // Both steps are needed: the pref turns the local server on, and localServer supplies the
        // host and the port chosen above.
        AppPrefs.setLocalServerEnabled(true);
        VieApplication.localServer = "127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed the screen itself, as the no-network test does.
        if (controller != null)
            controller.pause().stop().destroy();
        TestSession.stop(server);
    }

    DevicesFragment openDevicesTab() {
        TestSession.signIn();
        return openMainScreen();
    }

    DevicesFragment openMainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class,
                Navigator.createMainIntentFromLogin(TestSession.app(), -1)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first DevicesFragment found, and throws AssertionError if none was added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DevicesFragment)
                return (DevicesFragment) f;
        throw new AssertionError("no Devices tab");
    }

    static DeviceAdapter adapter(DevicesFragment fragment) {
        ListAdapter a = fragment._listVw.getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping it gives the DeviceAdapter either way.
        return (DeviceAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    static DeviceCell cell(DevicesFragment fragment, int position) {
        // Passing null as the view to reuse asks the adapter for a new cell built for that
        // position.
        return (DeviceCell) adapter(fragment).getView(position, null, fragment._listVw);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void listShowsTheRosterDevicesWithTheirStates() {
        // The third argument marks the device online; Office PC is added offline. The state
        // strings are expected to show battery 3 with network 1 as the four-bar battery and wifi
        // icons, and battery 5 with network 2 as the charging and mobile data icons.
        server.addDevice(TestSession.EMAIL, "Kitchen cama", true, "&battery=3&network=1");
        server.addDevice(TestSession.EMAIL, "Office PCw", false, "");
        server.addDevice(TestSession.EMAIL, "Attic cama", true, "&battery=5&network=2");
        // Enough devices to fill the free plan, so that the last one lies beyond it.
        int limit = PurchaseManager.getDeviceLimit();
        // With the three named devices plus limit-2 Hall ones, there are limit+1 in all. For a
        // limit of 5 that sorts as Attic at 0, Hall 1a to 3a at 1 to 3, Kitchen at 4 and Office at
        // 5.
        for (int i = 1; i <= limit - 2; i++)
            server.addDevice(TestSession.EMAIL, "Hall " + i + "a", true, "");
        DevicesFragment fragment = openDevicesTab();

        assertEquals(View.VISIBLE, fragment._listVw.getVisibility());
        assertEquals(View.GONE, fragment._emptyVw.getVisibility());
        // Sorted by device name; the name shown drops the operating-system letter.
        assertEquals(limit + 1, adapter(fragment).getDeviceCount());
        DeviceCell attic = cell(fragment, 0);
        assertEquals("Attic cam", text(attic.titleTv));
        assertEquals(R.drawable.ic_battery_charge, shadowOf(attic.imgBattery.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_network_data, shadowOf(attic.imgNetwork.getDrawable()).getCreatedFromResId());
        assertTrue(attic.isSelectable());

        // Kitchen sits at limit-1, the last position inside the plan.
        DeviceCell kitchen = cell(fragment, limit - 1);
        assertEquals("Kitchen cam", text(kitchen.titleTv));
        assertEquals(R.drawable.ic_battery_four, shadowOf(kitchen.imgBattery.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_network_wifi, shadowOf(kitchen.imgNetwork.getDrawable()).getCreatedFromResId());

        assertTrue(kitchen.isSelectable());

        // The row beyond the free plan is greyed out and has no actions.
        DeviceCell office = cell(fragment, limit);
        assertEquals("Office PC", text(office.titleTv));
        assertFalse(office.isSelectable());
        assertEquals(View.GONE, office.imgBattery.getVisibility());
        assertFalse(adapter(fragment).getItem(limit).isOnline());

        // Tapping it opens the subscription sheet for the plan that covers it.
        fragment._listVw.performItemClick(office, limit, limit);
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), sheet.getComponent().getClassName());
    }

    @Test
    public void emptyRosterShowsTheEmptyView() {
        DevicesFragment fragment = openDevicesTab();
        assertEquals(0, adapter(fragment).getDeviceCount());
        assertEquals(View.GONE, fragment._listVw.getVisibility());
        assertEquals(View.VISIBLE, fragment._emptyVw.getVisibility());
        TextView title = fragment._emptyVw.findViewById(R.id.empty_title);
        assertEquals(activity.getString(R.string.empty_view_no_device_title), text(title));
    }

    @Test
    public void beforeSignInTheEmptyViewWaitsThenTellsOfNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) TestSession.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the empty view first shows the loading title and changes to the
        // no-internet title only after a second on the main looper.
        shadowOf(cm).setActiveNetworkInfo(null);
        DevicesFragment fragment = openMainScreen();
        TextView title = fragment._emptyVw.findViewById(R.id.empty_title);

        assertEquals(View.GONE, fragment._listVw.getVisibility());
        assertEquals(activity.getString(R.string.contacts_loading_title), text(title));
        // A drop shorter than a second is not shown; a longer one is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.no_internet_title), text(title));
        assertEquals(View.VISIBLE, fragment._emptyVw.getVisibility());

        // Closed within that second, the screen runs no late check on its cleared views.
        fragment.refreshView("test");
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the screen a second time.
        controller = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sliderButtonsStartTheScreensTheyName() {
        server.addDevice(TestSession.EMAIL, "Kitchen cama", true, "");
        DevicesFragment fragment = openDevicesTab();
        DeviceCell kitchen = cell(fragment, 0);
        ShadowActivity shadow = shadowOf(activity);

        // Each slider button starts its screen for a result, and the main looper is idled between
        // taps.
        kitchen.slider.videoIv.performClick();
        ShadowActivity.IntentForResult call = shadow.getNextStartedActivityForResult();
        assertEquals(CallActivity.class.getName(), call.intent.getComponent().getClassName());
        // The extra carries the Device whose model is the name as added, letter included.
        Device device = call.intent.getParcelableExtra("com.miladex.EXTRA_CONTACT");
        assertEquals("Kitchen cama", device.model);

        shadowOf(Looper.getMainLooper()).idle();
        kitchen.slider.mapIv.performClick();
        ShadowActivity.IntentForResult map = shadow.getNextStartedActivityForResult();
        assertEquals(ShowMapActivity.class.getName(), map.intent.getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idle();
        kitchen.slider.remoteIv.performClick();
        ShadowActivity.IntentForResult config = shadow.getNextStartedActivityForResult();
        assertEquals(ConfigActivity.class.getName(), config.intent.getComponent().getClassName());
        assertEquals(2007, config.requestCode);
    }

    @Test
    public void removedDeviceRowExplainsHiddenMode() {
        String jid = server.addDevice(TestSession.EMAIL, "Kitchen cama", true, "");
        DevicesFragment fragment = openDevicesTab();
        // Marked removed after the list is up; cell() builds a fresh row, so that row reflects the
        // removal.
        AppSession.getInstance().setRemoved(jid);

        DeviceCell kitchen = cell(fragment, 0);
        assertTrue(kitchen.isRemoved());
        assertEquals(View.GONE, kitchen.slider.getVisibility());
        // A tap on a removed row shows a dialog instead of starting a screen.
        fragment._listVw.performItemClick(kitchen, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
