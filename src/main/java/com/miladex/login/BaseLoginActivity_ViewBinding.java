/*
 * The constructor looks up each required view in the source, casts it where the field is a
 * TextView or Toolbar, and stores it on the target. The three clickable views also get listeners
 * that call the activity's handlers. These three views are kept here so unbind() can detach their
 * listeners after clearing the target's fields.
 */
package com.miladex.login;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the views every login screen has onto a BaseLoginActivity, and the sign-up, Help and
 * Contact us clicks. Each instance can be unbound only once.
 */
public class BaseLoginActivity_ViewBinding implements Unbinder {
  private BaseLoginActivity target;

  /**
   * Kept only so unbind() can remove the listeners.
   */
  private View signupView;

  private View helpView;

  private View contactUsView;

  public BaseLoginActivity_ViewBinding(final BaseLoginActivity target, View source) {
    this.target = target;

    // A missing id throws, and this text names the field and method in the message.
    View view = Utils.findRequiredView(source, R.id.signup_bt, "field '_signupBt' and method 'onSignupButtonClick'");
    target._signupBt = view;
    signupView = view;
    // The debouncing listener filters out rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignupButtonClick();
      }
    });
    target._subTitle = Utils.findRequiredView(source, R.id.sub_title, "field '_subTitle'");
    view = Utils.findRequiredView(source, R.id.help_bt, "field '_helpBt' and method 'onHelpClick'");
    target._helpBt = Utils.castView(view, R.id.help_bt, "field '_helpBt'", TextView.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "field '_contactUs' and method 'onContactUsClick'");
    target._contactUs = Utils.castView(view, R.id.contact_us, "field '_contactUs'", TextView.class);
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactUsClick();
      }
    });
    target._loginLogoArea = Utils.findRequiredView(source, R.id.login_logo_area, "field '_loginLogoArea'");
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BaseLoginActivity target = this.target;
    // Clearing the target first makes a second call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._signupBt = null;
    target._subTitle = null;
    target._helpBt = null;
    target._contactUs = null;
    target._loginLogoArea = null;
    target._toolbar = null;

    // Each listener captures the target, so removing them lets the activity be released even if
    // the views outlive it.
    signupView.setOnClickListener(null);
    signupView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
  }
}
