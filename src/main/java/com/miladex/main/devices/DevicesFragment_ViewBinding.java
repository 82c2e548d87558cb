/*
 * Assigns DevicesFragment's list, empty view and root container from the inflated layout by id.
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind nulls the same
 * fields.
 */
package com.miladex.main.devices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miladex.ui.EmptyView;

public class DevicesFragment_ViewBinding implements Unbinder {
  private DevicesFragment target;

  public DevicesFragment_ViewBinding(DevicesFragment target, View source) {
    this.target = target;

    target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
    target._listVw = Utils.findRequiredViewAsType(source, R.id.listview, "field '_listVw'", ListView.class);
    target._rootView = Utils.findRequiredViewAsType(source, R.id.container, "field '_rootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DevicesFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._emptyVw = null;
    target._listVw = null;
    target._rootView = null;
  }
}
