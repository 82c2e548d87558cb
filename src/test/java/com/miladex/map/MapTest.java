/*
 * Tests the map screens and this device's replies to location requests, over an account server
 * started by TestSession. Tests send protocol text such as "location\ngps:lat,lng" from the camera
 * contact's id and watch what the app sends back through server.received. openCameraMap opens
 * ShowMapActivity for the camera contact and waits until its location request reaches the server,
 * so each live-map test starts with the request already out. Replies arrive asynchronously, so
 * checks poll with TestSession.await instead of relying on one looper drain. tearDown closes
 * whichever activity a test opened and stops the server.
 */
package com.miladex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.miladex.base.AppSession;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import accountserver.AccountServer;
import app.cybrook.trackview.R;
import app.route.RouteRecorder;

/**
 * The live map of another device (through the account server stand-in: the request goes out, the
 * device's answer comes back) and the playback of a location-history file.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private AccountServer server;
    private ActivityController<? extends MapActivity> controller;

    @Before
    public void setUp() throws Exception {
        // earlier test classes in this JVM may leave a session behind (startServer re-enables clicks)
        com.miladex.base.AppSession.getInstance().reset();
        // Fine and background location are granted before sign-in, for every test in the class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        server = TestSession.startServer();
        TestSession.signIn();
    }

    @After
    public void tearDown() {
        // The test that only answers requests never opens an activity, so the controller is null
        // there.
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so the screen's own stop-request and
            // stop-recording steps still run.
            controller.pause().stop().destroy();
        }
        TestSession.stop(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap mapOf(MapActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    private ShowMapActivity openCameraMap() {
        // The camera contact must be known after sign-in; the assertion fails early instead of at
        // an opaque null later.
        Device camera = AppSession.getInstance().getContact(TestSession.CAMERA);
        assertNotNull(camera);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class);
        i.putExtra("com.miladex.EXTRA_CONTACT", camera);
        ActivityController<ShowMapActivity> c = Robolectric.buildActivity(ShowMapActivity.class, i).setup();
        controller = c;
        idle();
        // Waits for the exact request text the map sends on opening, so the tests that follow can
        // count on the request having reached the server.
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("requestlocation\nKitchen cama"));
        return c.get();
    }

    @Test
    public void theMapShowsTheLocationTheDeviceSends() {
        ShowMapActivity activity = openCameraMap();
        GoogleMap map = mapOf(activity);
        // The bottom bar's record button starts the route.
        activity.findViewById(R.id.recording).performClick();
        // Tapping the bottom bar's record button starts the route recorder.
        assertTrue(RouteRecorder.getInstance().isRecording());

        // A gps fix from the camera places a marker titled with its name at that point and centres
        // the camera there.
        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "location\ngps:48.8584,2.2945");
        TestSession.await(() -> !map.getMarkers().isEmpty());
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(48.8584, 2.2945), marker.getPosition());
        assertEquals("Kitchen cam", marker.getTitle());
        assertEquals(48.8584, map.getCameraPosition().target.latitude, 1e-6);

        // A tap on the map slides the bottom bar away; the menu's video item opens the call.
        float barY = activity._bottomBar.getY();
        map.performMapClick(new LatLng(0, 0));
        // Advancing the clock by a second lets the slide animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity._bottomBar.getY() != barY);
        shadowOf(activity).clickMenuItem(R.id.action_video);
        assertEquals(com.miladex.call.CallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second fix, from network, moves the existing marker; the size check confirms no second
        // marker is added.
        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "location\nnetwork:48.86,2.30");
        TestSession.await(() -> map.getMarkers().get(0).getPosition().longitude == 2.30);
        assertEquals(1, map.getMarkers().size());

        // Leaving the map stops the requests and the route recording; the route holds both fixes.
        controller.pause();
        // Pausing alone sends the stop request and ends the route recording.
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("unrequestlocation\nKitchen cama"));
        assertFalse(RouteRecorder.getInstance().isRecording());
        // Only files with the routes_ prefix in the history directory count; exactly one is
        // expected, and it holds the two fixes received.
        File[] routes = LocationHistoryFiles.getInstance().getDirectory().listFiles((d, n) -> n.startsWith("routes_"));
        assertEquals(1, routes.length);
        assertEquals(2, LocationHistoryFileUtils.parseFile(routes[0]).getPoints().size());
        // Resumed again so tearDown's pause, stop and destroy sequence starts from the resumed
        // state.
        controller.resume();
    }

    private static AlertDialog shownAlert() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an AlertDialog that is showing, so await can
        // poll until the alert appears.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void aDeviceWithoutLocationShowsWhy() {
        ShowMapActivity activity = openCameraMap();

        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "np_l");
        TestSession.await(() -> shownAlert() != null);
        AlertDialog noPermission = shownAlert();
        // The camera's reply raises an alert titled with the no-permission string.
        assertEquals(activity.getString(R.string.permission_no_title), shadowOf(noPermission).getTitle().toString());
        // Dismissed so the next wait needs a new alert to appear instead of matching this one.
        noPermission.dismiss();

        server.send(TestSession.CAMERA, TestSession.app().getSelfJid(), "locationdisabled");
        TestSession.await(() -> shownAlert() != null);
        assertEquals(activity.getString(R.string.remote_loc_na), shadowOf(shownAlert()).getTitle().toString());
        // Neither reply places a marker on the map.
        assertTrue(mapOf(activity).getMarkers().isEmpty());
    }

    @Test
    public void thisDeviceAnswersALocationRequestUntilItEnds() {
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager, which delivers it to registered
        // listeners and keeps it as the last known location.
        shadowOf(lm).simulateLocation(fix);
        String self = TestSession.app().getSelfJid();

        // The request comes from the camera, and the answer carries seven decimal places: 51.5
        // goes out as "51.5000000" and -0.12 as "-0.1200000".
        server.send(TestSession.CAMERA, self, "requestlocation\nPhone");
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("location\ngps:51.5000000,-0.1200000"));
        fix.setLatitude(51.6);
        // A new fix after the request is forwarded too, so answers keep flowing until the stop
        // request arrives.
        shadowOf(lm).simulateLocation(fix);
        TestSession.await(() -> server.received(TestSession.CAMERA).contains("location\ngps:51.6000000,-0.1200000"));

        server.send(TestSession.CAMERA, self, "unrequestlocation\nPhone");
        // The test ends once no location update listener is still registered with the manager.
        TestSession.await(() -> server.received(TestSession.CAMERA).size() > 0 && !shadowOf(lm).getLocationUpdateListeners().iterator().hasNext());
    }

    @Test
    public void playbackDrawsTheFileInTimeOrder() throws Exception {
        LocationHistoryFiles files = LocationHistoryFiles.getInstance();
        long t0 = 1700000000000L;
        File file = files.createFile("Kitchen cam", t0);
        // Written out of order, with one point 111 km away 10 s later (an impossible speed)
        // and one of poor accuracy.
        appendPoint(file, t0 + 120000, 0.002, 10);
        // The file then holds t0 at 0.0, t0+60 s at 0.001, t0+70 s at 1.0, t0+90 s at 0.0015 with
        // accuracy 900, and t0+120 s at 0.002. The expected path, 0.0, 0.001, 0.002, drops the 1.0
        // point (about 111 km in 10 s) and the poor-accuracy point, and sorts the rest by time.
        appendPoint(file, t0, 0.0, 10);
        appendPoint(file, t0 + 70000, 1.0, 10);
        appendPoint(file, t0 + 60000, 0.001, 10);
        appendPoint(file, t0 + 90000, 0.0015, 900);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocationPlaybackActivity.class);
        i.putExtra("com.miladex.EXTRA_LOCATION_FILENAME", file.getName());
        ActivityController<LocationPlaybackActivity> c = Robolectric.buildActivity(LocationPlaybackActivity.class, i).setup();
        controller = c;
        idle();
        LocationPlaybackActivity activity = c.get();
        // The screen must not finish on its own, so the file named in the extra was found and
        // read.
        assertFalse(activity.isFinishing());

        List<Polyline> lines = mapOf(activity).getPolylines();
        // All kept points form a single polyline.
        assertEquals(1, lines.size());
        List<LatLng> path = lines.get(0).getPoints();
        assertEquals(3, path.size());
        assertEquals(0.0, path.get(0).latitude, 1e-9);
        assertEquals(0.001, path.get(1).latitude, 1e-9);
        assertEquals(0.002, path.get(2).latitude, 1e-9);
        // The action bar title is the recording's metadata name.
        assertEquals(activity.recording.getMetadata().getName(), activity.getSupportActionBar().getTitle().toString());
        // Start and end markers (each with its dot).
        assertEquals(4, mapOf(activity).getMarkers().size());
    }

    private static void appendPoint(File file, long time, double lat, float accuracy) throws Exception {
        // Longitude is 0 for every point, so only latitude tells the points apart in the asserts.
        android.location.Location l = new android.location.Location("gps");
        l.setTime(time);
        l.setLatitude(lat);
        l.setLongitude(0);
        l.setAccuracy(accuracy);
        LocationHistoryFiles.getInstance().appendPoint(file, l);
    }
}
