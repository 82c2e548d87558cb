/*
 * Opens AboutActivity while an UpdateServer on port 18772 serves the version JSON, then checks the
 * screen's rows, the licences dialog and each result of the update check. publish() stores the
 * JSON at the path the check reads, with versionCode and isIgnorable set per test;
 * missingVersionFileSaysTheCheckFailed publishes nothing. The check result arrives asynchronously,
 * so tests poll with await until a dialog or toast appears. tearDown closes the activity before
 * stopping the server.
 */
package com.miladex.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miladex.login.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.cybrook.trackview.R;
import updateserver.UpdateServer;

/** The About screen: its rows, the licences dialog and the update check against the version JSON server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    UpdateServer server;
    ActivityController<AboutActivity> controller;
    AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSession.grantMedia();
        server = new UpdateServer().start(18772);
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        activity = controller.get();
        // Runs work posted during setup so the first assertions see the finished screen.
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        // Waits up to 10000 ms for the condition.
        com.miladex.login.TestSession.await(10000, condition);
    }

    static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.desc)).getText().toString();
    }

    /**
     * versionCode is compared with the installed version: the tests treat 3800 as newer and 3710
     * as the same as 3.7.10. isIgnorable decides whether the dialog keeps its negative button.
     */
    void publish(int versionCode, boolean ignorable) {
        server.put("/chome/latest_chome.json", "{\"versionCode\":" + versionCode + ",\"versionName\":\"3.8.0\","
                + "\"url\":\"https://downloads.example/trackview-3.8.0.apk\",\"isIgnorable\":" + ignorable + ","
                + "\"updateContent\":{\"en\":\"Faster maps\"}}");
    }

    @Test
    public void showsVersionRowsAndLicences() {
        TextView version = activity.findViewById(R.id.version_tv);
        assertEquals("Version 3.7.10", version.getText().toString());
        // Exactly one underline span on the version text, which opens the licences dialog when
        // clicked.
        assertEquals(1, ((Spanned) version.getText()).getSpans(0, version.length(), UnderlineSpan.class).length);
        assertEquals(activity.getString(R.string.term_of_service), rowText(activity.findViewById(R.id.terms_of_service)));
        assertEquals(activity.getString(R.string.privacy), rowText(activity.findViewById(R.id.privacy_poilcy)));
        assertEquals(activity.getString(R.string.me_check_for_updates), rowText(activity.findViewById(R.id.check_updates)));

        version.performClick();
        idle();
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // The licences dialog's negative button starts a VIEW intent for a site.
        licences.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertNotNull(site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());

        activity.findViewById(R.id.privacy_poilcy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The privacy row opens a page whose data ends with the privacy_url string.
        assertTrue(page.getDataString().endsWith(activity.getString(R.string.privacy_url)));
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        publish(3800, true);
        activity.findViewById(R.id.check_updates).performClick();
        // Checks both null and isShowing, since no dialog exists until the check result arrives.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // isIgnorable true leaves the negative button visible, so the update can be put off.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the JSON's url unchanged.
        assertEquals("https://downloads.example/trackview-3.8.0.apk", download.getDataString());
    }

    @Test
    public void requiredVersionHasNoNotNow() throws Exception {
        publish(3800, false);
        activity.findViewById(R.id.check_updates).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With isIgnorable false the negative button is GONE, leaving no way to put the update off
        // from the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersionSaysAlreadyLatest() throws Exception {
        publish(3710, true);
        activity.findViewById(R.id.check_updates).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
        // A same-version result shows only a toast, never a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingVersionFileSaysTheCheckFailed() throws Exception {
        // With nothing published the fetch fails, and the failure toast is shown instead.
        activity.findViewById(R.id.check_updates).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
    }
}
