/*
 * Looks up TimeSettingContainer's title and time text views by id with class checks, and clears
 * both on unbind, which throws if called a second time.
 */
package com.miladex.remote;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeSettingContainer_ViewBinding implements Unbinder {
  private TimeSettingContainer target;

  public TimeSettingContainer_ViewBinding(TimeSettingContainer target, View source) {
    this.target = target;

    // The field name in each message shows which lookup failed when an id is missing.
    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field '_timeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeSettingContainer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._title = null;
    target._timeTv = null;
  }
}
