/*
 * Binding for MinBandwidthOptionsView; the constructor looks up the required res_group child of
 * source as a RadioGroup, and the lookup throws if the id is missing or the view has another type.
 */
package com.miladex.main.view;

import android.view.View;
import android.widget.RadioGroup;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MinBandwidthOptionsView_ViewBinding implements Unbinder {
  public MinBandwidthOptionsView_ViewBinding(MinBandwidthOptionsView target, View source) {
    RadioGroup group = Utils.findRequiredViewAsType(source, R.id.res_group, "field '_group'", RadioGroup.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
