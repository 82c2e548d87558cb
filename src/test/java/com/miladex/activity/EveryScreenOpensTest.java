/*
 * Builds every activity that the package manager lists for the app package. Each one gets the
 * intent a Navigator call starts from a host AppCompatActivity, a hand-built intent, or an empty
 * intent when the map has no entry. open() runs the full lifecycle, catches any Throwable and
 * records its innermost cause, so one failing screen does not hide the rest. All failures are
 * joined into one assertion message. A self device is stored in AppSession first, and tearDown
 * resets the session.
 */
package com.miladex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.miladex.base.AppSession;
import com.miladex.main.devices.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.navigation.Navigator;

/** Every activity in the manifest opens with the extras its callers pass, so no screen lacks a resource. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

    private Activity host;

    /** The intent that a Navigator call starts from the host screen. */
    private Intent started(Runnable call) {
        call.run();
        // Checks the host's started activities first and then the application's, since a Navigator
        // call may start from either context.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    @After
    public void tearDown() {
        AppSession.getInstance().reset();
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The device handed to the call, map, config and recording screens.
        Device device = new Device();
        device.name = "Kitchen";
        device.jid = "ann@trackview/Kitchen";
        device.model = "Kitchena";
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Screens other than the start and login ones open in a signed-in session, which knows this device.
        Device self = new Device();
        self.name = "Phone";
        self.jid = "ann@trackview/Phone";
        self.model = "Phonea";
        AppSession.getInstance().setSelfDevice(self);

        // Keys are activity class names matched against ActivityInfo.name. The "#payment" key
        // matches no manifest entry and is used only for the extra run after the loop.
        Map<String, Intent> intents = new LinkedHashMap<>();
        intents.put("com.miladex.about.AboutActivity", started(() -> Navigator.openAbout(host)));
        // The switcher intent is only created, not started, so it is stored directly.
        intents.put("com.miladex.activity.SwitcherActivity", Navigator.createSwitcherIntent(host));
        intents.put("com.miladex.billing.SubscriptionActivity", started(() -> Navigator.openSubscriptionForPlan(host, 1, 2)));
        intents.put("com.miladex.call.CallActivity", started(() -> Navigator.openCall(host, device)));
        intents.put("com.miladex.call.VideoCallActivity", started(() -> Navigator.openCallWithStart(host, device, true)));
        intents.put("com.miladex.login.ChinaLoginActivity", started(() -> Navigator.openLogin(host)));
        intents.put("com.miladex.main.MainActivity", started(() -> Navigator.openMainActivityAtTab(host, 1)));
        intents.put("com.miladex.main.ShowQRCodeActivity", started(() -> Navigator.openQrCode(host)));
        // WebViewActivity and GeoFencingActivity get hand-built intents with the extras they read.
        intents.put("com.miladex.main.WebViewActivity",
                new Intent().putExtra("com.miladex.EXTRA_URL", "http://127.0.0.1/help"));
        intents.put("com.miladex.map.LocationPlaybackActivity",
                started(() -> Navigator.openLocationPlayback(host, "Kitchen_20260101_120000.loc")));
        intents.put("com.miladex.map.ShowMapActivity", started(() -> Navigator.openShowMap(host, device)));
        intents.put("com.miladex.playback.PlaybackActivity", started(() -> Navigator.openPlaybackForResult(host, "clip.mp4")));
        intents.put("com.miladex.remote.ConfigActivity", started(() -> Navigator.openConfig(host, device)));
        intents.put("com.miladex.storage.RecordingFileListActivity", started(() -> Navigator.openRecordingList(host, "Kitchen", 0)));
        intents.put("com.miladex.storage.RecordingFolderListActivity", started(() -> Navigator.openRecordingFolders(host, 0)));
        intents.put("com.miladex.geofencing.GeoFencingActivity",
                new Intent().putExtra("key_device", device).putExtra("key_self", false));
        // A redirect link whose scheme is the package name, as an OAuth redirect would arrive.
        intents.put("com.miladex.sender.LoginCallbackActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse(pkg + ":/oauth2redirect?code=abc")));
        intents.put("com.miladex.billing.SubscriptionActivity#payment", new Intent(Intent.ACTION_VIEW,
                Uri.parse("payapp:/payment_result?account=ann@example.com")));

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // An activity without an entry opens with an empty intent, which checks that it copes
            // with no extras.
            Intent intent = intents.containsKey(info.name) ? intents.get(info.name) : new Intent();
            failures.addAll(open(info.name, intent));
        }
        // SubscriptionActivity opens a second time with the payment-result link, because the map
        // holds only one intent per class name.
        failures.addAll(open("com.miladex.billing.SubscriptionActivity",
                intents.get("com.miladex.billing.SubscriptionActivity#payment")));
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private List<String> open(String name, Intent intent) {
        List<String> failures = new ArrayList<>();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // A copy with its component set to this class, since a mapped intent may have no
            // component at all.
            intent = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), name);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // closing it unregisters its bus listeners, which would otherwise outlive this test
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            Throwable root = e;
            // Errors thrown while an activity starts arrive wrapped, so the innermost cause names
            // the real failure.
            while (root.getCause() != null)
                root = root.getCause();
            failures.add(name + ": " + root);
        }
        return failures;
    }
}
