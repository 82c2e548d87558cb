/*
 * Binds TimeShowContainer's time and description text views by id, checking each view's class, and
 * nulls them on unbind; a second unbind throws.
 */
package com.miladex.remote;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeShowContainer_ViewBinding implements Unbinder {
  private TimeShowContainer target;

  public TimeShowContainer_ViewBinding(TimeShowContainer target, View source) {
    this.target = target;

    target._timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field '_timeTv'", TextView.class);
    target._descTv = Utils.findRequiredViewAsType(source, R.id.desc, "field '_descTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeShowContainer target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._timeTv = null;
    target._descTv = null;
  }
}
