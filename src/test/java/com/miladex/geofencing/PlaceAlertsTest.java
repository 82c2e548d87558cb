/*
 * Tests place alerts through GeoFencingActivity, the geofence manager, the place cache and cloud
 * sync, without an account server. setUp clears session state, resets the GeofencingClient hooks
 * and nulls the GeofenceManager and PlaceCache singletons, so each test starts with no places and
 * no registered geofences. It then sets a plan license and a self device. open builds the screen
 * for that device's own places, and addThroughScreen drives the add screen from the list menu
 * through to save. The tests check the geofences registered through GeofencingClient's static
 * hooks and the places stored in prefs or in Firestore documents.
 */
package com.miladex.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.billing.PurchaseStore;
import com.miladex.main.devices.Device;
import com.miladex.model.MessageDelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.cybrook.trackview.R;
import app.navigation.FragmentUtils;
import app.navigation.Navigator;
import app.navigation.StringHasher;

/**
 * Place alerts on this device: the list, add / edit / delete through the screens, the 20-place
 * and radius limits, the plan gate, a geofence transition reaching the receiver, and the places
 * kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceAlertsTest {
    /**
     * The Robolectric application, used for intents, permission grants and transition delivery.
     */
    private Application app;
    private Device self;
    /**
     * Set by open and by tests that build the screen themselves; tearDown takes it down only when
     * set.
     */
    private ActivityController<GeoFencingActivity> controller;

    @Before
    public void setUp() throws Exception {
        // earlier test classes in this JVM may leave a session and a disabled click debouncer behind
        com.miladex.base.AppSession.getInstance().reset();
        com.miladex.login.TestSession.enableClicks();
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so the grants hold for every screen built in the
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        GeofencingClient.reset();
        resetSingleton(GeofenceManager.class);
        resetSingleton(PlaceCache.class);
        // Under this license the plan gate lets GeoFencingActivity open, as
        // thePlanGateOpensPlacesOnlyFromTheTopTier shows.
        PurchaseManager.getInstance().setRecurlySubscription(PurchaseStore.fromLicense("p-m-1"));
        self = new Device();
        // The model doubles as the dname in cloud documents: the own-places test writes dname
        // Phonea, and the other-device test sets the model to its document's dname.
        self.model = "Phonea";
        self.jid = "user@trackview/Phonea";
        self.name = "Phone";
    }

    /**
     * Nulls the private static field named instance by reflection, so the next getInstance builds
     * a new, empty object. storedPlacesSurviveARestart uses this to mimic a new process. A class
     * without such a field throws NoSuchFieldException.
     */
    static void resetSingleton(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        // Runs every task already due on the main looper, including fragment transactions and
        // posted work, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GeoFencingActivity open() {
        Intent i = new Intent(app, GeoFencingActivity.class);
        // key_self marks these as this phone's own places; without it, as in the cloud test, the
        // screen reads the device's cloud document.
        i.putExtra("key_device", self);
        i.putExtra("key_self", true);
        controller = Robolectric.buildActivity(GeoFencingActivity.class, i).setup();
        // Lets the list fragment's transaction finish before top reads the fragment list.
        idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clears the documents the cloud tests wrote, so the next test reads none.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().clearAll();
        GeofencingClient.reset();
    }

    private static Fragment top(GeoFencingActivity activity) {
        // The last fragment added is the one on top; an activity with no fragments would throw
        // here.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static PlaceInfo place(String id, String name, int radius) {
        // Every such place sits at the same point, watches both arrive and leave, and takes the
        // current time, which orders the list.
        PlaceInfo p = new PlaceInfo();
        p.setId(id);
        p.setName(name);
        p.setLat(48.85);
        p.setLng(2.35);
        p.setRadius(radius);
        p.setArrive(true);
        p.setLeave(true);
        p.setTime(System.currentTimeMillis());
        return p;
    }

    /** Fills the add screen and saves it through the menu. */
    private void addThroughScreen(GeoFencingActivity activity, String name, int progress, LatLng at) {
        shadowOf(activity).clickMenuItem(R.id.action_place_add);
        idle();
        PlaceAddFragment add = (PlaceAddFragment) top(activity);
        // The map must be ready after the idle, because the camera move below needs it.
        assertNotNull("map ready", add.map);
        // The saved place takes its centre from where the map camera points, as the latitude check
        // in addEditAndDeleteAPlace shows.
        add.map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));
        idle();
        add._editPlaceName.setText(name);
        // The seek bar progress plus 100 gives the radius in metres: progress 400 gives 500 m, and
        // 0 gives 100 m.
        add._seekBar.setProgress(progress);
        shadowOf(activity).clickMenuItem(R.id.action_place_save);
        idle();
    }

    @Test
    public void addEditAndDeleteAPlace() {
        GeoFencingActivity activity = open();
        PlaceListFragment list = (PlaceListFragment) top(activity);
        assertEquals(0, list.adapter.getItemCount());

        addThroughScreen(activity, "Home", 400, new LatLng(48.85, 2.35));

        // The new place opens in its detail screen; the geofence is registered as entered.
        PlaceEditFragment edit = (PlaceEditFragment) top(activity);
        assertEquals("Home", edit.place.getName());
        // Progress 400 + 100 = 500 m; the geofence gets the same radius as a float.
        assertEquals(500, edit.place.getRadius());
        assertEquals(48.85, edit.place.getLat(), 1e-6);
        List<Geofence> fences = GeofencingClient.getRegisteredGeofences();
        assertEquals(1, fences.size());
        assertEquals(500f, fences.get(0).getRadius(), 0f);
        // Transition types form a bit mask of Geofence.GEOFENCE_TRANSITION_ENTER (1) and EXIT (2),
        // so 3 watches both.
        assertEquals(3, fences.get(0).getTransitionTypes());

        // Edit: arrive off leaves a leave-only geofence.
        edit._placeArrives.performClick();
        idle();
        assertFalse(edit.place.isArrive());
        // With arrive off only EXIT remains, so the registered geofence now has mask 2.
        assertEquals(2, GeofencingClient.getRegisteredGeofences().get(0).getTransitionTypes());

        // Delete: confirm removes the place and its geofence and goes back to the empty list.
        edit.removePlace();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(GeofencingClient.getRegisteredGeofences().isEmpty());
        list = (PlaceListFragment) top(activity);
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void theListShowsPlacesNewestFirst() {
        ArrayList<PlaceInfo> places = new ArrayList<>();
        PlaceInfo older = place("a", "Office", 300);
        // The first place added is given the older time, so School (2000) listing before Office
        // (1000) shows the order comes from the time, not from insertion.
        older.setTime(1000);
        PlaceInfo newer = place("b", "School", 300);
        newer.setTime(2000);
        places.add(older);
        places.add(newer);
        GeofenceManager.getInstance().setPlaces(places);

        GeoFencingActivity activity = open();
        PlaceListFragment list = (PlaceListFragment) top(activity);
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("School", list.adapter.getPlace(0).getName());
        assertEquals("Office", list.adapter.getPlace(1).getName());
    }

    @Test
    public void aTwentyFirstPlaceIsRefused() {
        ArrayList<PlaceInfo> places = new ArrayList<>();
        // Twenty places fill the limit exactly.
        for (int i = 0; i < 20; i++) {
            places.add(place("id" + i, "P" + i, 300));
        }
        GeofenceManager.getInstance().setPlaces(places);
        GeoFencingActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.action_place_add);
        idle();
        // The add action is refused: the list stays on top and a dialog shows instead of the add
        // screen.
        assertTrue(top(activity) instanceof PlaceListFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Removing one from the list given to setPlaces is enough for canAddPlace to allow adding
        // again, so this relies on the manager holding that same list.
        places.remove(19);
        assertTrue(activity.canAddPlace());
    }

    @Test
    public void theRadiusStaysWithin100And3000Meters() {
        GeoFencingActivity activity = open();
        addThroughScreen(activity, "Small", 0, new LatLng(10, 10));
        // Progress 0 gives the 100 m floor.
        assertEquals(100, ((PlaceEditFragment) top(activity)).place.getRadius());

        // A stored radius beyond the limit is brought back to 3000 m when the place is edited.
        PlaceInfo big = place("big", "Big", 5000);
        // Put straight into the manager's list, bypassing the screens, to hold a radius the seek
        // bar cannot produce.
        GeofenceManager.getInstance().getPlaces().add(big);
        PlaceAddFragment add = PlaceAddFragment.newInstanceWithPlace(self, big, true, true);
        FragmentUtils.addFragment(activity, add);
        idle();
        // The stored 5000 m shows as progress 2900, which is 3000 − 100, and the save writes 3000.
        assertEquals(2900, add._seekBar.getProgress());
        shadowOf(activity).clickMenuItem(R.id.action_place_save);
        idle();
        // After the save, every cached place is either big at 3000 m or Small at 100 m.
        for (PlaceInfo p : PlaceCache.getInstance().loadPlaces(self, true)) {
            assertEquals("big".equals(p.getId()) ? 3000 : 100, p.getRadius());
        }
    }

    @Test
    public void thePlanGateOpensPlacesOnlyFromTheTopTier() {
        GeoFencingActivity activity = open();
        // Pops the intent, if any, started while the screen opened, so the next read is the one
        // from openPlaceAlert.
        shadowOf(activity).getNextStartedActivity();

        // Under this other license, openPlaceAlert starts some screen other than
        // GeoFencingActivity.
        PurchaseManager.getInstance().setRecurlySubscription(PurchaseStore.fromLicense("g-m-1"));
        Navigator.openPlaceAlert(activity, self, true);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertFalse(GeoFencingActivity.class.getName().equals(opened.getComponent().getClassName()));

        PurchaseManager.getInstance().setRecurlySubscription(PurchaseStore.fromLicense("p-m-1"));
        Navigator.openPlaceAlert(activity, self, true);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeoFencingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("key_self", false));

        // From the map: the add screen opens over the list at the device's position.
        Navigator.openPlaceAlertOnMap(activity, self, 40.0, -3.0);
        opened = shadowOf(activity).getNextStartedActivity();
        // The old screen is destroyed before the controller is replaced, so tearDown only takes
        // down the screen built from the map intent.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(GeoFencingActivity.class, opened).setup();
        idle();
        PlaceAddFragment add = (PlaceAddFragment) top(controller.get());
        idle();
        assertEquals(40.0, add.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, add.map.getCircles().size());
    }

    @Test
    public void aTransitionSendsTheAlertOrKeepsItOffline() {
        // Stored as this device's own place, which registers its geofence; fireTransition then
        // delivers an ENTER for request id home and must report true.
        PlaceCache.getInstance().addPlace(self, place("home", "Home", 300), true);
        idle();

        assertTrue(GeofencingClient.fireTransition(app, Geofence.GEOFENCE_TRANSITION_ENTER, "home"));
        idle();
        // Each transition is kept as a delayed message whose text is the place name hashed with
        // the analytics key rather than the name itself; enter and exit are stored under different
        // types.
        List<MessageDelay> kept = VieApplication.daoHelper.loadMessageDelays();
        assertEquals(1, kept.size());
        assertEquals(19, kept.get(0).getType());
        assertEquals(StringHasher.hashWithKey("Home", Analytics.hashKey), kept.get(0).getText());

        assertTrue(GeofencingClient.fireTransition(app, Geofence.GEOFENCE_TRANSITION_EXIT, "home"));
        idle();
        kept = VieApplication.daoHelper.loadMessageDelays();
        assertEquals(2, kept.size());
        assertEquals(20, kept.get(1).getType());
    }

    @Test
    public void locationServiceOffShowsTheLocationModeDialog() {
        GeoFencingActivity activity = open();
        // A non-zero failure code makes the next registration fail. The manager then pauses and
        // the open screen shows the location mode dialog.
        GeofencingClient.setFailureCode(1000);
        PlaceCache.getInstance().addPlace(self, place("home", "Home", 300), true);
        idle();
        assertTrue(GeofenceManager.getInstance().isPaused());
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(activity.getString(R.string.wrong_location_mode_title), shadowOf(shown).getTitle().toString());
        // Once location works again, resume registers the places.
        GeofencingClient.setFailureCode(0);
        GeofenceManager.getInstance().resume();
        assertEquals(1, GeofencingClient.getRegisteredGeofences().size());
    }

    @Test
    public void storedPlacesSurviveARestart() throws Exception {
        PlaceCache.getInstance().addPlace(self, place("home", "Home", 300), true);
        // Places are written to prefs in encoded form, so the plain name is absent from the stored
        // string.
        String stored = AppPrefs.getPlaces();
        assertNotNull(stored);
        assertFalse("stored encoded", stored.contains("Home"));

        // A new process: empty memory, no registered geofences.
        GeofencingClient.reset();
        resetSingleton(GeofenceManager.class);
        resetSingleton(PlaceCache.class);
        assertNull(GeofenceManager.getInstance().getPlaces());

        // init reads the places back from prefs and registers their geofence again.
        GeofenceManager.getInstance().init();
        assertEquals("Home", GeofenceManager.getInstance().getPlaces().get(0).getName());
        assertEquals("Home", GeofenceManager.getInstance().getPlaceName("home"));
        assertEquals(1, GeofencingClient.getRegisteredGeofences().size());
    }

    private static final String EMAIL = "ann@example.com";

    /**
     * Writes one device document under the account path. It holds the display name and the places
     * as JSON encoded with Analytics.KEY, the form the sync code reads back.
     */
    private static void cloudPlaces(String docId, String dname, PlaceInfo... places) {
        java.util.Map<String, Object> doc = new java.util.HashMap<>();
        doc.put("dname", dname);
        doc.put("places", StringHasher.encode(new com.google.gson.Gson().toJson(java.util.Arrays.asList(places)), Analytics.KEY));
        com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .document("accounts/" + EMAIL + "/devices/" + docId).set(doc);
    }

    @Test
    public void anotherDevicesPlacesAreReadAndWrittenInItsCloudDocument() {
        // The last email picks the account path whose device documents the sync listener reads.
        AppPrefs.setLastEmail(EMAIL);
        // The document is found by dname, which is why self.model is set to the same value below.
        cloudPlaces("kitchen-key", "Kitchen cama", place("k1", "Garden", 300));
        devicesync.FirestoreSync.getInstance().attachListenerIfReady();
        self.model = "Kitchen cama";
        self.jid = "ann@trackview/Kitchen cama";
        // No key_self extra, so the screen treats this as another device and lists the places from
        // its cloud document.
        Intent i = new Intent(app, GeoFencingActivity.class);
        i.putExtra("key_device", self);
        controller = Robolectric.buildActivity(GeoFencingActivity.class, i).setup();
        idle();
        GeoFencingActivity activity = controller.get();
        PlaceListFragment list = (PlaceListFragment) top(activity);
        assertEquals("Garden", list.adapter.getPlace(0).getName());

        // Progress 200 gives a 300 m place named Pool, which is saved into that device's document.
        addThroughScreen(activity, "Pool", 200, new LatLng(1, 2));
        String stored = devicesync.FirestoreSync.getInstance().getPlacesByDname("Kitchen cama");
        assertTrue(StringHasher.decode(stored, Analytics.KEY).contains("Pool"));
        // Another device's places register no geofence here.
        assertTrue(GeofencingClient.getRegisteredGeofences().isEmpty());
        devicesync.FirestoreSync.getInstance().removeListenerIfReady();
    }

    @Test
    public void ownPlacesEditedOnAnotherDeviceFollow() {
        AppPrefs.setLastEmail(EMAIL);
        PlaceCache.getInstance().addPlace(self, place("home", "Home", 300), true);
        devicesync.FirestoreSync.getInstance().attachListenerIfReady();

        // A document under this phone's own device key, with dname Phonea (the self model), stands
        // for an edit made on another device.
        cloudPlaces(com.miladex.base.DeviceFeatures.getDeviceKey(), "Phonea", place("work", "Work", 800));
        idle();
        // The cloud list replaces the local one: only Work remains, and the single geofence
        // carries the work request id.
        assertEquals(1, GeofenceManager.getInstance().getPlaces().size());
        assertEquals("Work", GeofenceManager.getInstance().getPlaceName("work"));
        List<Geofence> fences = GeofencingClient.getRegisteredGeofences();
        assertEquals(1, fences.size());
        assertEquals("work", fences.get(0).getRequestId());
        devicesync.FirestoreSync.getInstance().removeListenerIfReady();
    }
}
