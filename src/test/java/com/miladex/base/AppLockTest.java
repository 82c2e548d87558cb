/*
 * Starts the TrackView launch activity with a PIN set and drives the lock dialog it shows. A wrong
 * PIN keeps the dialog open and clears the field. The right PIN dismisses it, starts the next
 * screen and finishes the launcher, while cancel finishes with nothing started. The dialog is
 * reached through ShadowDialog, and the helpers walk its view tree depth-first to find the PIN
 * field and the error text.
 */
package com.miladex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.miladex.activity.TrackView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.cybrook.trackview.R;
import dialogs.AlertDialogBuilder;

/** The app lock at the start: a PIN set in the settings must be entered before the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void setUp() {
        AppPrefs.setAppOnCreateCount(2);
        // The PIN the lock compares against; the onlyTheRightPinOpensTheApp test enters it to
        // pass.
        AppPrefs.setPasswordProtection("4711");
    }

    private static TrackView start() {
        // setup runs the activity through resume, and the idle lets the posted work open the lock
        // dialog before the test looks for it.
        TrackView activity = Robolectric.buildActivity(TrackView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the type, or null if none exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Types the PIN, presses OK and then idles, so the check's result (error or dismissal) is
     * visible on return.
     */
    private static void enter(AlertDialogBuilder dialog, String pin) {
        find(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheRightPinOpensTheApp() {
        TrackView activity = start();
        AlertDialogBuilder lock = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // OK stays disabled while the PIN field is empty.
        assertFalse(lock.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Nothing may be started while the lock is showing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(lock, "1234");
        assertTrue(lock.isShowing());
        assertEquals(activity.getString(R.string.app_lock_wrong_pin),
                textOf(lock, activity.getString(R.string.app_lock_wrong_pin)));
        // After a wrong PIN the field is emptied for the next try.
        assertEquals("", find(lock.getWindow().getDecorView(), EditText.class).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(lock, "4711");
        assertFalse(lock.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miladex.login.ChinaLoginActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheAppAndBackDoesNotPass() {
        TrackView activity = start();
        AlertDialogBuilder lock = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        // Back leaves the dialog up, so the lock cannot be skipped this way.
        lock.onBackPressed();
        assertTrue(lock.isShowing());

        lock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the text only if a TextView showing exactly the wanted string exists, so the
     * assertion fails when the message is not on screen.
     */
    private static String textOf(AlertDialogBuilder dialog, String wanted) {
        TextView found = findText(dialog.getWindow().getDecorView(), wanted);
        return found == null ? null : found.getText().toString();
    }

    private static TextView findText(View root, String wanted) {
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
