/*
 * Fills the six @BindView fields of PreviewActivity from the inflated view tree and clears them
 * again on unbind. The superclass constructor runs first and binds the inherited fields. unbind
 * clears this class's fields before handing over to the superclass.
 */
package com.miladex.camera;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.call.view.PreviewBottomBar;
import com.miladex.view.ObservableFrameLayout;
import com.miladex.view.TriangleView;

public class PreviewActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private PreviewActivity target;

  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws IllegalStateException if the layout lacks the id or if the view there has
    // a different type.
    target._lmTimerTv = Utils.findRequiredViewAsType(source, R.id.timer_tv, "field '_lmTimerTv'", TextView.class);
    target._floatTv = Utils.findRequiredViewAsType(source, R.id.float_tv, "field '_floatTv'", TextView.class);
    target._floatContainer = Utils.findRequiredView(source, R.id.float_container, "field '_floatContainer'");
    target._triangle = Utils.findRequiredViewAsType(source, R.id.triangle, "field '_triangle'", TriangleView.class);
    target._localContainer = Utils.findRequiredViewAsType(source, R.id.camera_container, "field '_localContainer'", ObservableFrameLayout.class);
    target._bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field '_bottomBar'", PreviewBottomBar.class);
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._lmTimerTv = null;
    target._floatTv = null;
    target._floatContainer = null;
    target._triangle = null;
    target._localContainer = null;
    target._bottomBar = null;

    super.unbind();
  }
}
