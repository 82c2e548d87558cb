/*
 * Wires PermissionRequireDialog's text view and Continue button from the inflated view into its
 * fields, and clears them on unbind; either lookup throws if its id is missing.
 */
package com.miladex.permission;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PermissionRequireDialog_ViewBinding implements Unbinder {
  private PermissionRequireDialog target;

  public PermissionRequireDialog_ViewBinding(PermissionRequireDialog target, View source) {
    this.target = target;

    target._permissionRequire = Utils.findRequiredViewAsType(source, R.id.text_permission_require, "field '_permissionRequire'", TextView.class);
    target._continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field '_continueBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    PermissionRequireDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._permissionRequire = null;
    target._continueBtn = null;
  }
}
