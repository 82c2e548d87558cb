/*
 * Checks remote device settings end to end against a local account server that carries plain-text
 * messages, where the first line names the kind, such as setting or status, and the next line
 * holds key=value pairs. Each test starts the server and signs in first. tearDown then closes any
 * settings screen, resets the location history singleton and stops the server. Settings-screen
 * tests seed the camera contact's status in AppSession before building the activity and change
 * values through the switch widgets. They answer by having the server deliver a status message
 * from the camera.
 */
package com.miladex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.miladex.base.AppSession;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;
import com.miladex.map.LocationHistoryFileUtils;
import com.miladex.map.LocationHistoryFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import accountserver.AccountServer;
import app.route.LocationHistoryManager;

/**
 * Remote settings: a device's status string, the settings screen sending a change and showing the
 * device's answer, and the watched side applying a setting (location history) and reporting back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    /**
     * Started fresh for each test; received() shows what the app sent to the camera and send()
     * plays the camera's part.
     */
    private AccountServer server;
    /**
     * Set only by openCameraSettings, so it stays null in tests that never open the screen, which
     * tearDown checks.
     */
    private ActivityController<ConfigActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The location history manager is a singleton, so a test that enabled it would otherwise
        // leave it running for the next test.
        LocationHistoryManager.getInstance().reset();
        TestSession.stop(server);
    }

    @Test
    public void aStatusStringIsReadBack() {
        // getPlan reads pln and not rcr_pln, getDeviceToken returns the flavor value, and
        // getMonitoringMode yields the c_lmm value as a string.
        DeviceStatus status = new DeviceStatus("&c_lmm=1&c_lms=0&nm=Kitchen&pln=3&rcr_pln=2&battery=4"
                + "&network=1&version=3710&location=0&flavor=tvGlobal");
        assertEquals(4, status.getBattery());
        assertEquals(1, status.getNetwork());
        assertEquals(0, status.getLocation());
        assertEquals(3, status.getPlan());
        assertEquals("tvGlobal", status.getDeviceToken());
        assertEquals("Kitchen", status.getParam("nm"));
        assertEquals("1", status.getMonitoringMode());

        // The round trip compares the serialized form with itself rather than with the input, so a
        // different key order in toQueryString passes; only a stable output is required.
        DeviceStatus again = new DeviceStatus(status.toQueryString());
        assertEquals(status.toQueryString(), again.toQueryString());

        // Malformed pairs are skipped; the fields keep their defaults.
        DeviceStatus odd = new DeviceStatus("&battery=x&=3&junk&c_lm=0");
        // battery=x is not a number, so battery stays at its default of -1, and the pair with an
        // empty key and the bare word junk add nothing. location is never given, so it keeps its
        // default of 1, unlike the 0 parsed above.
        assertEquals(-1, odd.getBattery());
        assertEquals(1, odd.getLocation());
        // Here c_lm, not c_lmm, is given, and it still sets the monitoring mode.
        assertEquals("0", odd.getMonitoringMode());
        // With no pairs at all the monitoring mode is null rather than a default string.
        assertNull(new DeviceStatus("").getMonitoringMode());
    }

    private DeviceSettingsFragment openCameraSettings(String status) {
        // The status is stored before the activity is built, so the fragment finds it when it
        // first sets its switches.
        AppSession.getInstance().setDeviceStatus(TestSession.CAMERA, new DeviceStatus(status));
        Device camera = AppSession.getInstance().getContact(TestSession.CAMERA);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class);
        i.putExtra("com.miladex.EXTRA_CONTACT", camera);
        controller = Robolectric.buildActivity(ConfigActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the settings fragment is the first fragment once the main looper has run the
        // pending transactions.
        return (DeviceSettingsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aChangeIsSentAndTheAnswerShown() {
        DeviceSettingsFragment settings = openCameraSettings("&c_lmm=0&c_lms=1&battery=3&network=1");
        // c_lmm=0 leaves the motion switch off and c_lms=1 turns the sound switch on.
        assertFalse(settings._motionDetection.getSwitchChecked());
        assertTrue(settings._soundDetection.getSwitchChecked());

        settings._motionDetection._switch.performClick();
        // Until the camera answers, the row shows its loading indicator.
        assertEquals(View.VISIBLE, settings._motionDetection._loading.getVisibility());
        // The outgoing change is a setting message that carries only the changed pair.
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("setting\nc_lmm=1"));

        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "status\n&c_lmm=1&c_lms=1&battery=3&network=1");
        // await polls until the camera's status has been delivered and applied, which hides the
        // indicator.
        TestSession.await(() -> settings._motionDetection._loading.getVisibility() != View.VISIBLE);
        assertTrue(settings._motionDetection.getSwitchChecked());
    }

    @Test
    public void withoutAnAnswerTheSwitchGoesBack() {
        DeviceSettingsFragment settings = openCameraSettings("&c_lmm=0&c_lms=1");
        settings._soundDetection._switch.performClick();
        // The click flips the switch at once, from on to off.
        assertFalse(settings._soundDetection.getSwitchChecked());

        // Advancing the main looper by exactly RESPONSE_TIMEOUT_MS fires the timeout, since no
        // status is ever sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceSettingsFragment.RESPONSE_TIMEOUT_MS));
        // On timeout the switch returns to its earlier state and shows again, and a toast reports
        // that no answer came.
        assertTrue(settings._soundDetection.getSwitchChecked());
        assertEquals(View.VISIBLE, settings._soundDetection._switch.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(app.cybrook.trackview.R.string.remote_setting_no_response),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWatchedDeviceRecordsItsLocationHistoryWhenAsked() throws Exception {
        // The next test shows that without fine location the same setting is refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        String self = TestSession.app().getSelfJid();

        server.send(TestSession.CAMERA, self, "setting\nc_loc=1");
        TestSession.await(() -> LocationHistoryManager.getInstance().isRunning());
        assertTrue(LocationHistoryManager.getInstance().isEnabled());
        // The new status goes out a second later and reaches the asking device through the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSession.await(() -> server.received(TestSession.CAMERA).stream().anyMatch(b -> b.startsWith("status") && b.contains("c_loc=1")));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A single GPS fix goes to the shadow LocationManager, and idling the main looper delivers
        // it to the running recorder.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Files whose names start with routes_ are excluded, so exactly one route file must hold
        // the fix.
        File[] files = LocationHistoryFiles.getInstance().getDirectory().listFiles((d, n) -> !n.startsWith("routes_"));
        assertEquals(1, files.length);
        assertEquals(51.5, LocationHistoryFileUtils.parseFile(files[0]).getPoints().get(0).getLatitude(), 1e-6);

        // Turning the setting off stops the manager and clears its enabled flag.
        server.send(TestSession.CAMERA, self, "setting\nc_loc=0");
        TestSession.await(() -> !LocationHistoryManager.getInstance().isRunning());
        assertFalse(LocationHistoryManager.getInstance().isEnabled());
    }

    @Test
    public void aMissingPermissionIsAnsweredWithItsCode() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "setting\nc_loc=1");
        // The refusal reaches the camera as a message containing np_lh, and location history stays
        // disabled.
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("np_lh"));
        assertFalse(LocationHistoryManager.getInstance().isEnabled());
    }
}
