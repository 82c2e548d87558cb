/*
 * Drives MeFragment inside a bare AppCompatActivity under Robolectric. Each test taps a row with
 * performClick and drains the main looper, then reads either the next started activity or one of
 * the fragment's labels. setUp puts a self device into AppSession and attaches the fragment before
 * any test runs. tearDown clears the purchase and location-history singletons, so a plan or
 * history state set by one test does not leak into the next. Permission prompts are answered
 * through answer, which replays the platform's result dispatch so the fragment's own callback
 * decides what opens next.
 */
package com.miladex.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.miladex.base.AppSession;
import com.miladex.billing.PurchaseManager;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;
import com.miladex.ui.AssistStepView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.cybrook.trackview.R;
import app.route.LocationHistoryManager;

/** The Me tab: account rows, the screens its rows open, location history and the voice tip. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private AppCompatActivity host;
    private MeFragment fragment;

    @Before
    public void setUp() {
        TestSession.enableClicks();
        Device self = new Device();
        self.jid = "ann@trackview/Pixel 7a";
        self.model = "Pixel 7a";
        self.name = "ann";
        AppSession.getInstance().setSelfDevice(self);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MeFragment();
        // commitNow attaches the fragment synchronously, so fragment.getView() is already non-null
        // for the text lookups and the click targets the tests use.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        // Both managers are process-wide singletons that outlive a test, so later tests start on
        // no purchase and with history off.
        PurchaseManager.getInstance().setPurchase(null);
        LocationHistoryManager.getInstance().reset();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click or a dialog button
        // finishes before the assertions read its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    /**
     * Pops started intents in order and skips the permission-request intents that
     * Activity.requestPermissions starts. It returns the class name for an explicit intent, the
     * action for an implicit one, and null when nothing else was started; for example, a detection
     * tap that only prompts for permissions yields null.
     */
    private String nextStarted() {
        Intent next = shadowOf(host).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
            next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Answers the last permission request as the system does (Activity.dispatchRequestPermissionsResult,
     * which also lets the answer's handler ask again).
     */
    private void answer(int result) throws Exception {
        // Only the most recent request is answered, and every permission in it gets the same
        // result.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // On a grant the shadow application also records the permissions, so any later
        // checkSelfPermission agrees with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) grant(request.requestedPermissions);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, hence the reflection; going through it
        // routes the result by request code to the fragment that asked, and lets that handler
        // request again.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(host, request.requestCode, data);
        idle();
    }

    @Test
    public void rowsShowTheAccountAndOpenTheirScreens() throws Exception {
        assertEquals("Pixel 7", text(R.id.device_name_tv));
        assertEquals("ann", text(R.id.username_tv));
        assertEquals(host.getString(R.string.me_upgrade), text(R.id.upgrade_tv));

        click(fragment._subscriptionView);
        // Matched by suffix, so only the simple class name of the subscription screen is pinned
        // here.
        assertTrue(nextStarted().endsWith("SubscriptionActivity"));
        click(fragment._advancedView);
        assertEquals(AdvancedSettingsActivity.class.getName(), nextStarted());

        // Detection asks for camera and microphone first.
        click(fragment._detectionView);
        // The tap has only started the permission prompt, which nextStarted skips, so no screen is
        // open yet.
        assertEquals(null, nextStarted());
        // Once granted, the same tap's callback continues to the detection screen without a second
        // click.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(DetectionActivity.class.getName(), nextStarted());
    }

    @Test
    public void subscriptionRowFollowsThePlan() throws Exception {
        // A Purchase is built from raw order JSON and a signature; onResume then makes the row
        // re-read the plan, so the label changes from upgrade to manage.
        PurchaseManager.getInstance().setPurchase(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"gold_monthly4\",\"purchaseState\":0,\"autoRenewing\":true}", "sig"));
        fragment.onResume();
        assertEquals(host.getString(R.string.me_manage), text(R.id.upgrade_tv));
    }

    @Test
    public void locationHistoryAsksForLocationThenNeedsTheTopPlanThenSwitches() throws Exception {
        // Background location, activity recognition, then fine location; below the top plan the
        // row opens the subscription screen.
        click(fragment._historyView);
        // Three answers, one for each prompt in turn; each dispatch lets the handler request the
        // next permission before the subscription check runs.
        answer(PackageManager.PERMISSION_GRANTED);
        answer(PackageManager.PERMISSION_GRANTED);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(nextStarted().endsWith("SubscriptionActivity"));
        // The tap only opened the subscription screen, so history is still off.
        assertFalse(LocationHistoryManager.getInstance().isEnabled());

        // On the top plan, with location on, the tap switches history on.
        PurchaseManager.getInstance().setPurchase(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"titanium_yearly1\",\"purchaseState\":0,\"autoRenewing\":true}", "sig"));
        // Location mode set to high accuracy so the fragment sees location as turned on when it
        // resumes.
        Settings.Secure.putInt(host.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        fragment.onResume();
        click(fragment._historyView);
        assertTrue(LocationHistoryManager.getInstance().isEnabled());
        assertEquals(host.getString(R.string.location_history_subtitle_on),
                ((TextView) fragment._historyView.findViewById(R.id.sub_desc)).getText().toString());

        // A second tap on the same row switches history back off.
        click(fragment._historyView);
        assertFalse(LocationHistoryManager.getInstance().isEnabled());
    }

    @Test
    public void connectivityShowsTheVoiceAssistantStepsAndOpensItsSettings() {
        click(fragment.getView().findViewById(R.id.connectivity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is built with the assistant steps, so the third step view must be present in
        // it.
        assertNotNull(dialog.findViewById(R.id.step3));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts the voice-input settings by action only, so nextStarted
        // returns the action string.
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, nextStarted());
        // Opening the settings screen does not by itself turn the voice assistant on.
        assertFalse(AssistStepView.isVoiceAssistantEnabled());
    }
}
