/*
 * Binds ResolutionOptionsView's _group field to the required res_group RadioGroup; unbind nulls
 * the target reference before the field, so a second unbind throws IllegalStateException.
 */
package com.miladex.main.view;

import android.view.View;
import android.widget.RadioGroup;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ResolutionOptionsView_ViewBinding implements Unbinder {

  /**
   * Null after unbind; the guard in unbind relies on this.
   */
  private ResolutionOptionsView target;

  public ResolutionOptionsView_ViewBinding(ResolutionOptionsView target, View source) {
    this.target = target;

    target._group = Utils.findRequiredViewAsType(source, R.id.res_group, "field '_group'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    ResolutionOptionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._group = null;
  }
}
