/*
 * Binds the not_show_cb checkbox to AutoResetView's _notShowCb field and clears it on unbind;
 * unbinding twice throws IllegalStateException because the target is nulled the first time.
 */
package com.miladex.ui;

import android.view.View;
import android.widget.CheckBox;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AutoResetView_ViewBinding implements Unbinder {
  private AutoResetView target;

  public AutoResetView_ViewBinding(AutoResetView target, View source) {
    this.target = target;

    target._notShowCb = Utils.findRequiredViewAsType(source, R.id.not_show_cb, "field '_notShowCb'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AutoResetView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._notShowCb = null;
  }
}
