/*
 * Binding class for HeaderView: the constructor looks up the required summary TextView in source,
 * reporting it as '_summaryTv' if it is missing, and unbind throws IllegalStateException.
 */
package com.miladex.storage;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HeaderView_ViewBinding implements Unbinder {
  public HeaderView_ViewBinding(HeaderView target, View source) {
    TextView summaryView = Utils.findRequiredViewAsType(source, R.id.summary, "field '_summaryTv'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
