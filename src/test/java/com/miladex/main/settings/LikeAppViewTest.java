/*
 * Shows LikeAppView's dialog on a bare AppCompatActivity and presses one of its buttons through
 * showAndAnswer, which also checks that the dialog has closed. The positive answer must start a
 * VIEW intent on the market URI for this package. The negative answer must leave a second,
 * different dialog showing that holds the contact form's login issue rows.
 */
package com.miladex.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.cybrook.trackview.R;

/** "Like this app?": yes rates the app in the store, no opens the contact form. */
@RunWith(RobolectricTestRunner.class)
public class LikeAppViewTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AlertDialog showAndAnswer(int button) {
        LikeAppView.showLikeDialog(activity);
        // Drains the looper so the dialog is actually shown before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either button must dismiss the like dialog before anything else is checked.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void yesOpensTheStorePage() {
        showAndAnswer(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page is addressed by this package's name, so the URI follows the test
        // application's package.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
    }

    @Test
    public void noOpensTheContactForm() {
        AlertDialog like = showAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        Dialog contact = ShadowDialog.getLatestDialog();
        // The identity check guards against getLatestDialog still returning the like dialog that
        // just closed.
        assertTrue(contact != like && contact.isShowing());
        assertNotNull(contact.findViewById(R.id.login_issues_container));
    }
}
