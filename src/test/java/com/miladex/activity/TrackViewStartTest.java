/*
 * Starts TrackView under Robolectric and checks where the start leads. With default prefs the
 * permission explainer fragment shows, and nothing starts until Continue requests permissions and
 * the result comes back. With an app-create count of 2 the explainer is skipped, and a stored
 * email and password pick MainActivity over login. A required newer version in remote config, or a
 * last update time after the clock, keeps TrackView on its outdated text without starting
 * anything; tearDown resets the remote config.
 */
package com.miladex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.permission.PermissionRequireDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miladex.base.RemoteConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.cybrook.trackview.R;

/** The start: TrackView's checks, the first-install explainer, then login or main screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackViewStartTest {

    @After
    public void tearDown() {
        FirebaseRemoteConfig.getInstance().reset();
    }

    static TrackView start() {
        // setup runs create, start and resume, and the idle then runs the checks TrackView posts
        // to the looper.
        TrackView activity = Robolectric.buildActivity(TrackView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String startedClass(TrackView activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // null when TrackView started nothing, which is the case while the explainer or the
        // outdated text is showing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstInstallExplainsThenAsksThenOpensLogin() {
        TrackView activity = start();

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("permission dialog");
        assertTrue(dialog instanceof PermissionRequireDialog);
        TextView text = dialog.getView().findViewById(R.id.text_permission_require);
        assertTrue(text.getText().toString().contains(activity.getString(R.string.app_name)));
        // While the explainer is open, no other screen is started.
        assertNull(startedClass(activity));

        // Continue dismisses the explainer; the camera and microphone are asked for.
        dialog.getView().findViewById(R.id.continue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        // Denied or granted, the start goes on: no stored account opens the login screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(startedClass(activity).contains("Login"));
        // TrackView finishes after handing off to the next screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartsGoStraightToLoginOrMain() {
        // A create count of 2 marks a later start, which skips the explainer.
        AppPrefs.setAppOnCreateCount(2);
        TrackView activity = start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permission dialog"));
        assertTrue(startedClass(activity).contains("Login"));

        AppPrefs.setLastEmail("ann@example.com");
        AppPrefs.setPassword("secret");
        // A second start, now with stored credentials, which picks the main screen.
        activity = start();
        assertEquals("com.miladex.main.MainActivity", startedClass(activity));
    }

    @Test
    public void aRequiredUpdateShowsTheOutdatedScreen() {
        FirebaseRemoteConfig.getInstance().setFetchedValue("latestVersion",
                "{\"v\":" + (TrackViewApp.getVersionCode() + 100) + ",\"required\":true}");
        // The fetched value is applied before the start, so TrackView reads it during its checks.
        RemoteConfigManager.getInstance().fetchConfig();

        TrackView activity = start();

        TextView text = activity.findViewById(R.id.outdate_tv);
        assertTrue(text.getText().toString().startsWith("This version of the app is no longer supported"));
        assertNotNull(activity.findViewById(R.id.update_bt));
        assertNull(startedClass(activity));
    }

    @Test
    public void aClockBehindTheInstallShowsTheWrongDateText() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Sets the last update three days ahead of now, so the device clock reads earlier than the
        // install.
        info.lastUpdateTime = System.currentTimeMillis() + 3L * 24 * 3600 * 1000;
        // Installing the changed PackageInfo makes the package manager return it to TrackView.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        TrackView activity = start();

        TextView text = activity.findViewById(R.id.outdate_tv);
        assertTrue(text.getText().toString().startsWith("The date on this device is wrong"));
    }
}
