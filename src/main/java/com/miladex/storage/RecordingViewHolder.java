/*
 * Fills one recording row of the file list. The row's Recording comes from the LocalRecordings
 * instance shared by all holders. Its state from RecordingTypes picks which status icons and play
 * icon show, and a thumbnail, duration and date are filled in. Clicks on preview and share, and on
 * the whole row on TV, go to the listener passed to the base holder.
 */
package com.miladex.storage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.cybrook.trackview.R;

import app.navigation.TimeFormatter;
import app.navigation.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.LocalRecordings;
import com.miladex.base.TrackViewApp;
import com.miladex.model.Recording;

import playback.PlaybackHelper;

public class RecordingViewHolder extends FileListAdapter.AdapterItemHolder {
    /**
     * One static instance serves every holder.
     */
    private static LocalRecordings localRecordings = LocalRecordings.getInstance();

    @BindView(R.id.preview) ImageView preview;
    @BindView(R.id.motion) ImageView motion;
    @BindView(R.id.play) ImageView play;
    @BindView(R.id.state) ImageView state;
    @BindView(R.id.share) ImageView share;
    @BindView(R.id.loading_pb) ProgressBar loading;
    @BindView(R.id.downloading_pb) ProgressBar downloading;
    @BindView(R.id.text_r1) TextView textR1;
    @BindView(R.id.text_r2) TextView textR2;
    @BindView(R.id.layout_card) CardView card;
    @BindView(R.id.layout_main) LinearLayout layout;

    static {
        TrackViewApp.getStringRes(R.string.duration_format);
    }

    public RecordingViewHolder(View itemView, ItemActionListener listener) {
        super(itemView, listener);
        ButterKnife.bind(this, itemView);
        preview.setOnClickListener(this);
        preview.setOnLongClickListener(this);
        share.setOnClickListener(this);

        // On TV the card's children get focus first, and the row layout takes clicks so a remote
        // can open the item.
        if (DeviceFeatures.isTv()) {
            card.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            layout.setOnClickListener(this);
            layout.setOnLongClickListener(this);
        }
    }

    public void bindRecording(Context context, String path) {
        Recording recording = localRecordings.getRecording(path);
        // An unknown path returns without changing any view.
        if (recording == null) return;

        int state = RecordingTypes.getState(path, 0);

        localRecordings.loadThumbnail(path, preview);
        // A motion badge shows only for paths containing "Detection-".
        ViewUtils.setVisible(motion, path != null && path.contains("Detection-"));
        updateStateIcons(state);
        updatePlayState(state);
        textR1.setText(TimeFormatter.formatDuration(recording.getDuration().intValue()));
        textR2.setText(TimeFormatter.formatDate(recording.getDate()));

        boolean canShare = PlaybackHelper.isShareable(path);
        ViewUtils.setVisible(share, canShare);
    }

    /**
     * DOWNLOADING swaps the play icon for a progress bar. REMOTE shows a download icon, and every
     * other state shows a play icon.
     */
    protected void updatePlayState(int state) {
        if (state == RecordingTypes.DOWNLOADING) {
            ViewUtils.setVisible(play, false);
            ViewUtils.setVisible(downloading, true);
        } else {
            if (state == RecordingTypes.REMOTE) {
                play.setImageResource(R.drawable.ic_need_download);
            } else {
                play.setImageResource(R.drawable.ic_play);
            }

            ViewUtils.setVisible(play, true);
            ViewUtils.setVisible(downloading, false);
        }
    }

    /**
     * LOCAL hides both indicators and UPLOADING shows only the spinner. Any other state, such as
     * REMOTE or DOWNLOADING, shows only the state icon.
     */
    protected void updateStateIcons(int state) {
        if (state == RecordingTypes.LOCAL) {
            ViewUtils.setVisible(this.state, false);
            ViewUtils.setVisible(loading, false);
        }
        else if (state == RecordingTypes.UPLOADING) {
            ViewUtils.setVisible(this.state, false);
            ViewUtils.setVisible(loading, true);
        }
        else {
            ViewUtils.setVisible(this.state, true);
            ViewUtils.setVisible(loading, false);
        }
    }
}
