/*
 * Binds PermissionDialogActivity's two views and its Continue click from the inflated layout, and
 * undoes all three in unbind.
 */
package com.miladex.permission;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;

public class PermissionDialogActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private PermissionDialogActivity target;

  private View continueButton;

  public PermissionDialogActivity_ViewBinding(final PermissionDialogActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing under source, and the quoted text names the field or
    // method in that error.
    target._permissionRequire = Utils.findRequiredViewAsType(source, R.id.text_permission_require, "field '_permissionRequire'", TextView.class);
    target._main = Utils.findRequiredView(source, R.id.layout_main, "field '_main'");
    continueButton = Utils.findRequiredView(source, R.id.continue_btn, "method 'onContinueClicked'");
    // The debouncing listener drops rapid repeat clicks, which keeps a double tap from starting
    // two permission requests.
    continueButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionDialogActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._permissionRequire = null;
    target._main = null;

    continueButton.setOnClickListener(null);
    continueButton = null;

    super.unbind();
  }
}
