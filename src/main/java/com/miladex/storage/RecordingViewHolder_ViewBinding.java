/*
 * Binds RecordingViewHolder's views for ButterKnife. The constructor finds each child by id,
 * checks its type and stores it in the matching holder field. unbind nulls those same eleven
 * fields and fails if called a second time.
 */
package com.miladex.storage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordingViewHolder_ViewBinding implements Unbinder {
  private RecordingViewHolder target;

  /**
   * Every lookup is required, so a row layout missing any of these ids or holding a view of
   * another type throws while the holder is built.
   */
  public RecordingViewHolder_ViewBinding(RecordingViewHolder target, View source) {
    this.target = target;

    // preview and share get click listeners in the holder constructor, so they must be bound
    // before that code runs.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.motion = Utils.findRequiredViewAsType(source, R.id.motion, "field 'motion'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loading'", ProgressBar.class);
    target.downloading = Utils.findRequiredViewAsType(source, R.id.downloading_pb, "field 'downloading'", ProgressBar.class);
    target.textR1 = Utils.findRequiredViewAsType(source, R.id.text_r1, "field 'textR1'", TextView.class);
    target.textR2 = Utils.findRequiredViewAsType(source, R.id.text_r2, "field 'textR2'", TextView.class);
    // card and layout are only used further on TV, but they are still required on every device.
    target.card = Utils.findRequiredViewAsType(source, R.id.layout_card, "field 'card'", CardView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecordingViewHolder target = this.target;
    // target is nulled below, so this check makes a repeated unbind throw instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.motion = null;
    target.play = null;
    target.state = null;
    target.share = null;
    target.loading = null;
    target.downloading = null;
    target.textR1 = null;
    target.textR2 = null;
    target.card = null;
    target.layout = null;
  }
}
