/*
 * Wires UnsubscribeFragment to its layout. It stores the reasons container and the unsubscribe
 * button on the fragment, and it sends the unsubscribe, keep-plan and contact buttons to their
 * click handlers through debouncing listeners. unbind clears the two fields, removes all three
 * listeners and nulls the binder's own references. Calling it a second time throws because target
 * is already null.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnsubscribeFragment_ViewBinding implements Unbinder {
  private UnsubscribeFragment target;

  private View unsubButtonView;

  private View keepPlanButtonView;

  private View contactButtonView;

  public UnsubscribeFragment_ViewBinding(final UnsubscribeFragment target, View source) {
    this.target = target;

    View view;
    target._container = Utils.findRequiredViewAsType(source, R.id.reasons_container, "field '_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.unsub_btn, "field '_unsubButton' and method 'onUnsubClicked'");
    target._unsubButton = Utils.castView(view, R.id.unsub_btn, "field '_unsubButton'", Button.class);
    unsubButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnsubClicked();
      }
    });
    // The keep-plan and contact buttons have no field on the fragment; keepPlanButtonView and
    // contactButtonView exist only so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.keep_plan_btn, "method 'onKeepPlanClicked'");
    keepPlanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeepPlanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_btn, "method 'onContactClicked'");
    contactButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UnsubscribeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._container = null;
    target._unsubButton = null;

    // Detaching each listener removes the view's reference to the captured fragment once the
    // fields have been cleared.
    unsubButtonView.setOnClickListener(null);
    unsubButtonView = null;
    keepPlanButtonView.setOnClickListener(null);
    keepPlanButtonView = null;
    contactButtonView.setOnClickListener(null);
    contactButtonView = null;
  }
}
