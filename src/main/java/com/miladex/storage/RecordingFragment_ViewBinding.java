/*
 * Binds RecordingFragment's view for ButterKnife. The constructor finds the segment_control view
 * and stores it in the fragment. unbind clears that field and may run only once.
 */
package com.miladex.storage;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miladex.view.SegmentControlView;

public class RecordingFragment_ViewBinding implements Unbinder {
  private RecordingFragment target;

  public RecordingFragment_ViewBinding(RecordingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view is not a
    // SegmentControlView.
    target._segmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field '_segmentControl'", SegmentControlView.class);
  }

  @Override
  public void unbind() {
    RecordingFragment target = this.target;
    // A second unbind fails here because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._segmentControl = null;
  }
}
