/*
 * Binds the llRemoteView frame to the activity's _layout after the base binding runs, and unbind
 * clears it before the base unbind; a second unbind throws because the target is nulled the first
 * time.
 */
package com.miladex.tvplus;

import android.view.View;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;

public class WatcherActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private WatcherActivity target;

  public WatcherActivity_ViewBinding(WatcherActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails when the view is absent or is not a FrameLayout.
    target._layout = Utils.findRequiredViewAsType(source, R.id.llRemoteView, "field '_layout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WatcherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._layout = null;

    super.unbind();
  }
}
