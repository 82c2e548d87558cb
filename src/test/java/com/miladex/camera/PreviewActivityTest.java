/*
 * Exercises this phone's own camera preview and the TV+ watcher screen without any server. setUp
 * grants media permissions and installs a self device, and tearDown closes the screens TestSession
 * holds. The preview test follows one screen through pause and resume: the preview surface comes
 * and goes, while camera state follows the detection toggle. The watcher test checks that the
 * stream starts on the channel taken from the preferences and stops on back.
 */
package com.miladex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import com.miladex.base.AppSession;
import com.miladex.base.VieApplication;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;
import com.miladex.tvplus.WatcherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.videoengine.VideoCaptureAndroid;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

/** The own camera's preview with its toggles, and the TV+ stream watcher. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        TestSession.grantMedia();
        Device self = new Device();
        self.jid = "ann@trackview/Pixel 7a";
        self.name = "ann";
        AppSession.getInstance().setSelfDevice(self);
    }

    @After
    public void tearDown() {
        TestSession.closeScreens();
    }

    @Test
    public void previewShowsCameraAndTogglesDetectionFlashAndNightVision() {
        // setup takes the activity through create, start and resume, so the preview is attached
        // before the first check.
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class).setup();
        TestSession.track(c);
        PreviewActivity a = c.get();
        FrameLayout container = a.findViewById(R.id.camera_container);
        assertTrue(container.getChildAt(0) instanceof SurfaceView);
        assertTrue(CameraController.isPreviewing());

        TestSession.click(a.findViewById(R.id.motion_detection));
        TestSession.click(a.findViewById(R.id.toggle_flash));
        TestSession.click(a.findViewById(R.id.toggle_nightvision));
        // Only motion detection was switched on; sound detection stays off.
        assertTrue(CameraController.isMotionDetectionOn());
        assertFalse(CameraController.isSoundDetectionOn());
        assertTrue(VideoCaptureAndroid.isFlashlightOn());
        assertTrue(((VieApplication) RuntimeEnvironment.getApplication()).isLlpMode());

        // Leaving the screen takes the preview away; detection keeps the camera running.
        c.pause();
        assertEquals(0, container.getChildCount());
        assertNull(VideoCaptureAndroid.getLocalPreview());
        assertTrue(CameraController.isCameraStarted());

        // After resuming, a second tap turns motion detection off again. Leaving then no longer
        // keeps the camera, and after back and pause the camera is stopped and night vision is
        // off.
        c.resume();
        TestSession.click(a.findViewById(R.id.motion_detection));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(((VieApplication) RuntimeEnvironment.getApplication()).isLlpMode());
        c.pause();
        assertFalse(CameraController.isCameraStarted());
    }

    @Test
    public void stoppedCameraClosesThePreview() {
        PreviewActivity a = TestSession.open(PreviewActivity.class, null);
        // Stopping the camera from outside the screen is enough to close the preview.
        CameraController.getInstance().stopCamera();
        assertTrue(a.isFinishing());
    }

    @Test
    public void watcherStartsAndStopsTheStream() throws Exception {
        // The lsB preference value becomes the channel the engine watches.
        AppSession.getInstance().setPreferences(new JSONObject("{\"lsB\":\"7\"}"));
        ActivityController<WatcherActivity> c = Robolectric.buildActivity(WatcherActivity.class).setup();
        TestSession.track(c);
        ViEAndroidJavaAPIPlayFile engine = ViEAndroidJavaAPIPlayFile.get();
        assertTrue(engine.isWatching());
        assertEquals("7", engine.getWatchChannel());
        FrameLayout layout = c.get().findViewById(R.id.llRemoteView);
        // The engine's surface is the first child of the remote view layout. Back stops the
        // stream, empties that layout and finishes the screen.
        assertEquals(engine.getWatchSurface(), layout.getChildAt(0));

        c.get().onBackPressed();
        assertFalse(engine.isWatching());
        assertEquals(0, layout.getChildCount());
        assertTrue(c.get().isFinishing());
    }
}
