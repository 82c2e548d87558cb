/*
 * Binds one location recording row using data from RecordingManager. It draws a map preview at
 * half the screen width and half the preview image height, sets state icons from RecordingTypes,
 * and fills in duration and date. The share button is always hidden here.
 */
package com.miladex.storage;

import android.content.Context;
import android.view.View;

import app.cybrook.trackview.R;
import app.navigation.TimeFormatter;
import app.navigation.ViewUtils;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.map.RecordingManager;
import com.miladex.model.Recording;

public class RecordingItemViewHolder extends RecordingViewHolder {
    public RecordingItemViewHolder(View v, ItemActionListener listener) {
        super(v, listener);
    }

    @Override
    public void bindRecording(Context context, String fileName) {
        Recording recording = RecordingManager.getInstance().getRecording(fileName);
        // An unknown file name returns early and leaves the row as the adapter left it, showing
        // the placeholder.
        if (recording == null) {
            return;
        }
        int state = RecordingTypes.getState(fileName, 1);
        // For example, a 1080 px wide screen gives a 540 px preview width.
        int previewWidth = (int)(0.5 * DeviceFeatures.getScreenWidth());
        int previewHeight = (int)(0.5 *
                TrackViewApp.getDimensionPixels(R.dimen.preview_image_height));
        RecordingManager.getInstance().loadMapInto(fileName, preview, previewWidth, previewHeight);
        // play is hidden first. updatePlayState below shows it again only for a file in the REMOTE
        // state.
        ViewUtils.setVisible(play, false);
        updateStateIcons(state);
        updatePlayState(state);
        textR1.setText(TimeFormatter.formatDuration(recording.getDuration().intValue()));
        textR2.setText(TimeFormatter.formatDate(recording.getDate()));
        ViewUtils.setVisible(share, false);
    }

    @Override
    protected void updatePlayState(int state) {
        // DOWNLOADING shows the progress view and hides play. REMOTE shows play with the download
        // icon. Any other state sets the play icon but keeps it hidden. Both non-downloading
        // branches hide the progress view.
        if (state == RecordingTypes.DOWNLOADING) {
            ViewUtils.setVisible(play, false);
            ViewUtils.setVisible(downloading, true);
        } else {
            if (state == RecordingTypes.REMOTE) {
                play.setImageResource(R.drawable.ic_need_download);
                ViewUtils.setVisible(play, true);
            } else {
                play.setImageResource(R.drawable.ic_play);
                ViewUtils.setVisible(play, false);
            }

            ViewUtils.setVisible(downloading, false);
        }
    }
}
