/*
 * Applies a remote detection setting through DeviceStatus.applySetting twice: first before any app
 * activity exists, then after TrackView has been set up, and compares the activities started. Both
 * calls reply "np_d", but only the second starts PermissionDialogActivity. That screen's intent is
 * then replayed twice, once refused and once granted. Each run checks that the continue button
 * hides the layout and requests record audio under code 12, and that the screen finishes either
 * way.
 */
package com.miladex.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.miladex.activity.TrackView;
import com.miladex.base.AppPrefs;
import com.miladex.remote.DeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import app.cybrook.trackview.R;

/** A remote setting that needs the camera opens the remote-permission screen, which asks and closes. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    @Test
    public void aRemoteDetectionSwitchAsksForTheCameraWhileTheAppIsOpen() {
        Application app = RuntimeEnvironment.getApplication();

        // in the background nothing is shown
        assertEquals("np_d", new DeviceStatus().applySetting("c_lm=1"));
        // Nothing is started at the application level while no activity is open.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPrefs.setAppOnCreateCount(2);
        Robolectric.buildActivity(TrackView.class).setup();
        // Clears the intents TrackView's own startup produced, so the next read is the one caused
        // by applySetting.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("np_d", new DeviceStatus().applySetting("c_lm=1"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), intent.getComponent().getClassName());

        // The same intent is used for both answers, and each pass builds a fresh screen.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            PermissionDialogActivity screen = Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup().get();
            TextView text = screen.findViewById(R.id.text_permission_require);
            // The explanation text names the app.
            assertTrue(text.getText().toString().contains(screen.getString(R.string.app_name)));

            screen.findViewById(R.id.continue_btn).performClick();
            // Continue hides the main layout while the system prompt is up.
            assertEquals(View.GONE, screen.findViewById(R.id.layout_main).getVisibility());
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(12, request.requestCode);
            // Record audio must be among the requested permissions, whatever else is asked
            // alongside it.
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

            // granted or refused, the screen closes
            screen.onRequestPermissionsResult(12, request.requestedPermissions, new int[]{grant, grant});
            // The screen finishes after either answer, refused or granted.
            assertTrue(screen.isFinishing());
        }
    }
}
