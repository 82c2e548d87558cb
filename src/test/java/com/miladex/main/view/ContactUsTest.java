/*
 * Checks ContactUsView's topic selection and the support mail that SupportMailer sends from it.
 * The form reports its chosen topic and sub-issues as a code string, and the tests compare that
 * string after each click instead of reading the checkboxes. The second test runs the whole
 * dialog: pick a topic, check two rows, press the positive button, then inspect the mail intent
 * started for a result.
 */
package com.miladex.main.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.miladex.base.SupportMailer;
import com.miladex.login.TestSession;
import com.miladex.main.settings.CheckedBoxTextRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.cybrook.trackview.R;

/** Contact us: the topic form and the support mail it sends. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSession.enableClicks();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void click(View view) {
        view.performClick();
        // Drains the looper after each click, so any visibility changes it posts are applied
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void checkRow(View form, int container, int index) {
        // Takes the child at the given zero-based index inside the container and clicks its inner
        // checkedbox_row, so index 3 is the fourth row.
        click(((ViewGroup) form.findViewById(container)).getChildAt(index).findViewById(R.id.checkedbox_row));
    }

    @Test
    public void topicsGiveTheirCodes() {
        ContactUsView form = new ContactUsView(activity);
        // A fresh form already returns a code before any topic is clicked.
        assertEquals("lDl ", form.getSelectedIssueCodes());

        click(form.findViewById(R.id.how_to));
        assertEquals(View.VISIBLE, form.findViewById(R.id.how_to_details).getVisibility());
        // The how-to topic shows its details panel, and its code carries a sub-code even though no
        // issue or subscription row is checked.
        assertEquals("lB1l ", form.getSelectedIssueCodes());
        assertFalse(form.isIssueOrSubscriptionChecked());

        click(form.findViewById(R.id.subscription));
        // Choosing another topic hides the how-to details again.
        assertEquals(View.GONE, form.findViewById(R.id.how_to_details).getVisibility());
        assertEquals("lEl ", form.getSelectedIssueCodes());
        checkRow(form, R.id.subscription_issues_container, 3);
        // Checking the fourth subscription row changes the code from "lEl " to "lE4l ".
        assertEquals("lE4l ", form.getSelectedIssueCodes());
        // Only now is a subscription row checked, so the check turns true.
        assertTrue(form.isIssueOrSubscriptionChecked());

        click(form.findViewById(R.id.suggestions));
        assertEquals("lCl ", form.getSelectedIssueCodes());
    }

    @Test
    public void continueSendsTheSupportMailWithTheLog() {
        SupportMailer.showContactUs(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.issue));
        // The root view is reached from a view known to be inside the dialog, so checkRow can look
        // up the container from the form's root.
        View form = dialog.findViewById(R.id.login_issues_container).getRootView();
        // Rows 0 and 2 are checked; the subject asserted below starts with one code for each of
        // them, in row order.
        checkRow(form, R.id.login_issues_container, 0);
        checkRow(form, R.id.login_issues_container, 2);
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));

        // The mail is started for a result, not plainly started, so it is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2008, sent.requestCode);
        Intent mail = sent.intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is passed as the assertion message, so a failure prints the actual subject.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("lA1l lA3l "));
        // The log travels as the EXTRA_STREAM URI, and only its presence is checked.
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(log);
        // Sending the mail also closes the contact dialog.
        assertFalse(dialog.isShowing());
    }
}
