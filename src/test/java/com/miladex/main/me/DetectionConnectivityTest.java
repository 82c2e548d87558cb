/*
 * Exercises two screens. On DetectionActivity, the switches and camera choice are checked against
 * CameraController and AppPrefs, and taps on the preview area start and stop a live view. On
 * ConnectivityActivity, the battery optimisation help opens the system settings. The click helper
 * idles the main looper after each tap, so posted work has run before the checks. tearDown turns
 * detection off on the CameraController instance.
 */
package com.miladex.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.miladex.base.AppPrefs;
import com.miladex.camera.CameraController;
import com.miladex.login.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.cybrook.trackview.R;

/** The detection screen (switches, default camera, live view) and the connectivity help. */
@RunWith(RobolectricTestRunner.class)
public class DetectionConnectivityTest {

    @Before
    public void setUp() {
        TestSession.enableClicks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        CameraController.getInstance().setDetection(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    @Test
    public void detectionSwitchesCameraChoiceAndLiveView() {
        // Set before the screen opens, so the sound switch starts on while the motion switch
        // starts off.
        CameraController.getInstance().setSoundDetectionEnabled(true);
        DetectionActivity activity = Robolectric.buildActivity(DetectionActivity.class).setup().get();
        assertFalse(activity._motionDetection.getSwitchChecked());
        assertTrue(activity._soundDetection.getSwitchChecked());

        click(activity._motionDetection.findViewById(R.id.toggle));
        // The test lets 50 ms of main looper time pass before reading the motion setting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(CameraController.isMotionDetectionEnabled());

        // Another screen changes the setting: the switch follows it.
        CameraController.getInstance().setSoundDetectionEnabled(false);
        idle();
        assertFalse(activity._soundDetection.getSwitchChecked());

        // Back then front: each tap stores the choice in AppPrefs, with isDefaultBackCam true only
        // after the back tap.
        click(activity._backCb);
        assertTrue(AppPrefs.isDefaultBackCam());
        click(activity._frontCb);
        assertFalse(AppPrefs.isDefaultBackCam());

        // A tap starts the live view; taps are ignored for a second; a second tap stops it.
        click(activity._localContainer);
        assertTrue(CameraController.isPreviewing());
        assertNotNull(CameraController.getInstance().getPreviewSurface());
        assertEquals(activity.getString(R.string.tap_stop_live_view), activity._tapTv.getText().toString());
        // The container refuses clicks right after a tap; 1100 ms of looper time, just over the
        // second, restores them before the stopping tap.
        assertFalse(activity._localContainer.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(activity._localContainer);
        // Stopping clears the controller's preview surface and puts back the start hint.
        assertEquals(null, CameraController.getInstance().getPreviewSurface());
        assertEquals(activity.getString(R.string.tap_start_live_view), activity._tapTv.getText().toString());
    }

    @Test
    public void connectivityShowsThePhoneMethodsAndOpensBatterySettings() {
        ConnectivityActivity activity = Robolectric.buildActivity(ConnectivityActivity.class).setup().get();
        assertEquals(activity.getString(R.string.me_improve_connectivity), activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity._optimizationView.getVisibility());
        // On the test device the optimisation help is shown and the whitelist help hidden.
        assertEquals(View.GONE, activity._whitelistView.getVisibility());
        click(activity._optimizationView.findViewById(R.id.battery_settings_bt));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next.getAction());
    }
}
