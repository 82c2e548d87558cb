/*
 * Runs the full MainActivity opened on its Messages tab, signed in against an account server
 * started by TestSession, and checks the alert list through the fragment's MessageAdapter. Alerts
 * are either written to the shared VieApplication.daoHelper store before the tab opens or pushed
 * through the server while it is open. Because the store is read off the UI thread, each list
 * check waits in rows until the adapter holds the expected count. tearDown destroys the activity,
 * empties the message store and stops the server, so neither stored alerts nor the session carry
 * into the next test.
 */
package com.miladex.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.miladex.base.VieApplication;
import com.miladex.login.TestSession;
import com.miladex.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import app.cybrook.trackview.R;
import app.navigation.Navigator;

/** The Messages tab: stored alerts newest first, the type and device filters, clear, and a new alert. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    AccountServer server;
    String kitchen;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Camera and microphone are granted before any activity starts, so the main screen begins
        // with them already held.
        shadowOf(TestSession.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server = TestSession.startServer();
        // The id returned for the added device is kept in kitchen and later used as the sender
        // when the server pushes an alert.
        kitchen = server.addDevice(TestSession.EMAIL, "Kitchen cama", true, "");
        TestSession.signIn();
    }

    @After
    public void tearDown() {
        // The controller is only set once a test has opened the tab, so a test that never opened
        // it skips the teardown of the activity.
        if (controller != null)
            controller.pause().stop().destroy();
        VieApplication.daoHelper.deleteAllMessages();
        TestSession.stop(server);
    }

    MessageFragment openMessagesTab() {
        // The intent's second argument selects the tab to open. The loop below then confirms that
        // a MessageFragment is among the attached fragments and fails with an AssertionError if
        // none is found.
        controller = Robolectric.buildActivity(MainActivity.class,
                Navigator.createMainIntentFromLogin(TestSession.app(), 2)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MessageFragment)
                return (MessageFragment) f;
        throw new AssertionError("no Messages tab");
    }

    static MessageAdapter adapter(MessageFragment fragment) {
        // The list view wraps its adapter in a HeaderViewListAdapter, so the MessageAdapter is
        // unwrapped to count only the message rows.
        return (MessageAdapter) ((HeaderViewListAdapter) fragment._listVw.getAdapter()).getWrappedAdapter();
    }

    /** The rows as "name|alert", top first, once the list holds count rows (the store is read off the UI thread). */
    static String rows(MessageFragment fragment, int count) {
        // The wait needs an exact count, so a list that is still loading or that has grown past
        // count keeps the test waiting.
        TestSession.await(() -> adapter(fragment).getCount() == count);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with a null convertView; three rows give a string such as
            // "a|b;c|d;e|f;".
            MessageRow row = (MessageRow) adapter(fragment).getView(i, null, fragment._listVw);
            s.append(row.textL1.getText()).append('|').append(row.textBottom.getText()).append(';');
        }
        return s.toString();
    }

    static void storeAlerts() {
        // Three alerts go in this order, and the list shows them newest first. Traced through the
        // asserts, type 8 shows as Sound and type 7 as Motion.
        VieApplication.daoHelper.insertMessage("Kitchen cama", 7, "");
        VieApplication.daoHelper.insertMessage("Office PCw", 8, "");
        VieApplication.daoHelper.insertMessage("Kitchen cama", 8, "");
    }

    @Test
    public void storedAlertsShowNewestFirstWithTheirTexts() {
        storeAlerts();
        MessageFragment fragment = openMessagesTab();

        // This is the reverse of insertion order: the third insert (type 8) is on top and shows as
        // Sound, and the first insert (type 7) is at the bottom and shows as Motion.
        assertEquals("Kitchen cam|Sound;Office PC|Sound;Kitchen cam|Motion;", rows(fragment, 3));
        MessageRow top = (MessageRow) adapter(fragment).getView(0, null, fragment._listVw);
        // The top row is a sound alert, so its icon must come from the sound drawable.
        assertEquals(R.drawable.ic_alert_sound, shadowOf(top.icon.getDrawable()).getCreatedFromResId());
        // textR1 is only checked for being non-empty.
        assertTrue(top.textR1.getText().length() > 0);
        assertEquals(View.VISIBLE, fragment._listVw.getVisibility());
        assertEquals(View.GONE, fragment._emptyVw.getVisibility());
    }

    @Test
    public void eachFilterNarrowsTheList() {
        storeAlerts();
        MessageFragment fragment = openMessagesTab();
        rows(fragment, 3);
        // Before any choice is made, the type spinner shows the filter prompt instead of a type
        // name.
        assertEquals(activity.getString(R.string.message_filter), fragment._typeSpinner.getSelectionName());

        // Type filter: the stored types by name, after the "all" entry.
        fragment._typeSpinner.performClick();
        // Index 0 is the "all" entry, and index 2 picks Sound, which leaves the two sound alerts
        // in newest-first order.
        fragment._typeSpinner.selectItem(2);
        assertEquals("Sound", fragment._typeSpinner.getSelectionName());
        assertEquals("Kitchen cam|Sound;Office PC|Sound;", rows(fragment, 2));

        // Device filter on top of it: the senders by name.
        fragment._deviceSpinner.selectItem(1);
        assertEquals("Kitchen cam", fragment._deviceSpinner.getSelectionName());
        // Both filters combine: Sound from Kitchen leaves a single row.
        assertEquals("Kitchen cam|Sound;", rows(fragment, 1));

        // Back to all types: the device filter stays.
        fragment._typeSpinner.selectItem(0);
        // Resetting the type keeps the device filter, so Kitchen's two alerts come back, newest
        // first.
        assertEquals("Kitchen cam|Sound;Kitchen cam|Motion;", rows(fragment, 2));
    }

    @Test
    public void clearFromTheMenuEmptiesTheListAfterTheConfirm() {
        storeAlerts();
        MessageFragment fragment = openMessagesTab();
        rows(fragment, 3);

        // The menu action does not clear anything by itself; it only opens the confirm dialog
        // checked below.
        shadowOf(activity).clickMenuItem(R.id.action_clear_messages);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the clear and the list refresh queued by the button have run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter(fragment).getCount());
        // The store itself is emptied, not only the adapter.
        assertTrue(VieApplication.daoHelper.getMessages(null, null).isEmpty());
        assertEquals(View.VISIBLE, fragment._emptyVw.getVisibility());
        assertEquals(View.GONE, fragment._listVw.getVisibility());
    }

    @Test
    public void emptyStoreShowsTheEmptyViewUntilAnAlertArrives() {
        MessageFragment fragment = openMessagesTab();
        TextView title = fragment._emptyVw.findViewById(R.id.empty_title);
        String noAlerts = activity.getString(R.string.empty_view_no_alert_title);
        // The empty title is filled in after the asynchronous load, so the test waits for the text
        // rather than checking at once.
        TestSession.await(() -> noAlerts.equals(title.getText().toString()));
        assertEquals(View.VISIBLE, fragment._emptyVw.getVisibility());
        assertEquals(View.GONE, fragment._listVw.getVisibility());

        // Another device of the account raises a motion alert: the tab reloads on its own.
        server.send(kitchen, TestSession.app().getSelfJid(), "alert\n7\n");
        // The pushed type-7 alert appears as Motion without the test reopening or refreshing the
        // tab.
        assertEquals("Kitchen cam|Motion;", rows(fragment, 1));
        assertEquals(View.GONE, fragment._emptyVw.getVisibility());
    }

    @Test
    public void aChangeBeforeTheStoreWasThereReloadsNothing() {
        // The real store is kept so it can be put back after the tab has opened without it.
        com.miladex.model.DaoHelper store = VieApplication.daoHelper;
        // With no store while the tab opens, the fragment's first load has nothing to read.
        VieApplication.daoHelper = null;
        MessageFragment fragment = openMessagesTab();
        VieApplication.daoHelper = store;
        storeAlerts();
        // The change event is posted after the store is back and already holds alerts. The wait
        // ends once the spinner reports any selection name, and the check then requires that name
        // to still be the filter prompt.
        events.EventBus.post(new events.MessagesChangedEvent());
        TestSession.await(() -> fragment._typeSpinner.getSelectionName() != null);
        assertEquals(activity.getString(R.string.message_filter), fragment._typeSpinner.getSelectionName());
    }
}
