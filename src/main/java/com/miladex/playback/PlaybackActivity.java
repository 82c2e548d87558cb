/*
 * Reads the file name from the launch intent, turns it into a file and plays it in a VideoView
 * with a MediaController attached; playback pauses whenever the activity pauses.
 */
package com.miladex.playback;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.cybrook.trackview.R;

import java.io.File;

import playback.PlaybackHelper;

/**
 * Plays a video recording of the device. The extra com.miladex.EXTRA_FILENAME names the file in
 * the recording directory (or gives its full path). Opened by Navigator.openPlaybackForResult.
 */
public class PlaybackActivity extends AppCompatActivity {
    public static final String EXTRA_FILENAME = "com.miladex.EXTRA_FILENAME";

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        videoView = findViewById(R.id.playback_video);

        String filename = getIntent().getStringExtra(EXTRA_FILENAME);
        // With no name there is nothing to play, so the screen closes before any playback is set
        // up.
        if (filename == null) {
            finish();
            return;
        }
        // A leading "/" marks a full path that is used as it is; any other name is taken inside
        // the recording directory, so "a.mp4" becomes that directory's a.mp4.
        File file = filename.startsWith("/") ? new File(filename) : new File(PlaybackHelper.getRecordingDir(), filename);
        setTitle(file.getName());
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the playback controls over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
