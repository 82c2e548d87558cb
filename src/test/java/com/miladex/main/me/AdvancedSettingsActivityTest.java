/*
 * Opens AdvancedSettingsActivity and drives its switch rows by clicking, then reads AppPrefs to
 * see what was saved. It also sets AppPrefs directly to see what the screen shows after a resume.
 * The PIN tests type into the two fields of the dialog the protection switch opens and press its
 * positive button, idling the main looper after each step that shows or closes a dialog. The
 * auto-server test signs in against a local AccountServer and waits for the progress dialog to
 * close, first with the server up and then after stopping it.
 */
package com.miladex.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miladex.base.AppPrefs;
import com.miladex.login.TestSession;
import com.miladex.main.settings.CheckedTextRow;
import com.miladex.ui.CustomPwdView;
import com.miladex.view.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import events.EventBus;
import events.ServerChangeEvent;

import app.cybrook.trackview.R;

/** The settings screen: switches saved to AppPrefs and shown from them, the PIN dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {
    /**
     * Kept so a test can pause and resume the screen.
     */
    private ActivityController<AdvancedSettingsActivity> controller;
    private AdvancedSettingsActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the row's switch. */
    private static void flip(CheckedTextRow row) {
        // Clicks the switch view inside the row, as opposed to onRowClicked, which the first test
        // uses for a tap on the row itself.
        row.findViewById(R.id.checkbox).performClick();
    }

    private static void typePin(CustomPwdView view, String pin) {
        PasswordView pwd = view.findViewById(R.id.pwd_view);
        ((EditText) pwd.getChildAt(0)).setText(pin);
    }

    @Test
    public void switchIsSavedAndShownAgainOnResume() {
        assertFalse(AppPrefs.isPrivateMode());
        flip(activity._privateModeCb);
        assertTrue(AppPrefs.isPrivateMode());

        // Changed elsewhere while the screen is away: resume shows the stored value and saves nothing.
        controller.pause();
        // Both prefs change while the screen is paused; resume must read them into the switches
        // without writing the old switch states back.
        AppPrefs.setPrivateMode(false);
        AppPrefs.setMuteNotifications(true);
        controller.resume();
        assertFalse(activity._privateModeCb.isSwitchOn());
        assertTrue(activity._muteAlertCb.isSwitchOn());
        assertFalse(AppPrefs.isPrivateMode());

        // A tap on the row flips the switch like a tap on the switch.
        activity._muteAlertCb.onRowClicked(activity._muteAlertCb);
        // Mute was on after the resume, so this row tap turns it off.
        assertFalse(AppPrefs.isMuteNotif());
    }

    @Test
    public void pinIsSetWhenBothMatchAndRefusedOnMismatch() {
        flip(activity._pwdProtection);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CustomPwdView pin = dialog.findViewById(R.id.password);
        CustomPwdView confirm = dialog.findViewById(R.id.password_confirm);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled while both fields are empty.
        assertFalse(ok.isEnabled());

        typePin(pin, "1234");
        typePin(confirm, "1243");
        // Two complete PINs enable OK even when they differ; the mismatch is caught only on the
        // click.
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        // The dialog stays open with the error text, and no PIN is stored.
        assertEquals(activity.getString(R.string.pin_code_not_match),
                ((TextView) dialog.findViewById(R.id.err_hint)).getText().toString());
        assertFalse(AppPrefs.hasPasswordProtection());
        assertTrue(dialog.isShowing());

        // An incomplete PIN disables OK again.
        typePin(pin, "12");
        assertFalse(ok.isEnabled());
        typePin(pin, "1243");
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        assertEquals("1243", AppPrefs.getPasswordProtection());
        assertTrue(AppPrefs.isMuteNotif());
        assertFalse(dialog.isShowing());
        assertTrue(activity._pwdProtection.isSwitchOn());
        // Once a PIN is stored, the row's subtitle changes to the reset text.
        assertEquals(activity.getString(R.string.reset_app_lock), ((TextView) activity._pwdProtection.findViewById(R.id.subtitle_tv)).getText().toString());

        // Off clears the PIN at once.
        flip(activity._pwdProtection);
        assertFalse(AppPrefs.hasPasswordProtection());
    }

    @Test
    public void cancellingThePinDialogUnchecksTheSwitch() {
        flip(activity._pwdProtection);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // cancel() takes the dialog's cancel path rather than pressing one of its buttons.
        dialog.cancel();
        idle();
        assertFalse(activity._pwdProtection.isSwitchOn());
        assertFalse(AppPrefs.hasPasswordProtection());
    }

    @Test
    public void autoServerSwitchSignsInAgainAndRevertsWhenThatFails() throws Exception {
        // This test starts its own server, so the finally block stops it even when an assertion
        // fails.
        AccountServer server = TestSession.startServer();
        try {
            TestSession.signIn();
            // The starting value is read from AppPrefs, so the test works whichever mode is the
            // default.
            boolean before = AppPrefs.isAutoServerMode();
            flip(activity._autoServerCb);
            // The pref flips at once, before the sign-in the switch triggers has answered.
            assertEquals(!before, AppPrefs.isAutoServerMode());
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());

            // The new sign-in answers the switch: the mode stays.
            TestSession.await(() -> !progress.isShowing());
            assertTrue(TestSession.app().isLoggedIn());
            assertEquals(!before, AppPrefs.isAutoServerMode());
            assertEquals(activity.getString(R.string.switch_server_success), ShadowToast.getTextOfLatestToast());

            // A server change with no switch pending changes nothing.
            EventBus.post(new ServerChangeEvent(false));
            idle();
            assertEquals(!before, AppPrefs.isAutoServerMode());

            // The server cannot be reached: the switch is turned back.
            server.stop();
            flip(activity._autoServerCb);
            Dialog second = ShadowDialog.getLatestDialog();
            TestSession.await(() -> !second.isShowing());
            assertEquals(!before, AppPrefs.isAutoServerMode());
            assertEquals(!before, activity._autoServerCb.isSwitchOn());
            assertEquals(activity.getString(R.string.switch_server_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            TestSession.stop(server);
        }
    }
}
