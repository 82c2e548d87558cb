/*
 * Binds CustomPwdView's PasswordView and eye ImageView by id and nulls both on unbind; the eye
 * icon's click handler is set by the view itself in initView, and a second unbind throws
 * IllegalStateException.
 */
package com.miladex.ui;

import android.view.View;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miladex.view.PasswordView;

public class CustomPwdView_ViewBinding implements Unbinder {
  private CustomPwdView target;

  public CustomPwdView_ViewBinding(CustomPwdView target, View source) {
    this.target = target;

    target._pwdView = Utils.findRequiredViewAsType(source, R.id.pwd_view, "field '_pwdView'", PasswordView.class);
    target._imageView = Utils.findRequiredViewAsType(source, R.id.ic_pwd, "field '_imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomPwdView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._pwdView = null;
    target._imageView = null;
  }
}
