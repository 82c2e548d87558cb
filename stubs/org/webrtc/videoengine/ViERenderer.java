// Stand-in for the old WebRTC "ViE" Java glue (org.webrtc.videoengine.ViERenderer), whose renderer
// draws decoded remote video through a native engine. Here it hands out plain surfaces and draws
// no video.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    private static int rotations;

    public static SurfaceView CreateRenderer(Context context) {
        return new SurfaceView(context);
    }

    public static void Rotate() {
        rotations++;
    }

    /** Number of Rotate() calls so far. */
    public static int getRotations() {
        return rotations;
    }
}
