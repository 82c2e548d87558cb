/*
 * Wires AssistStepView's two fields to views found in the source tree and attaches a debounced
 * click listener on step1 that calls onStep1Clicked. The step1 view is kept so unbind can remove
 * that listener; unbind nulls the target and both fields, and a second call throws
 * IllegalStateException.
 */
package com.miladex.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AssistStepView_ViewBinding implements Unbinder {
  private AssistStepView target;

  private View step1View;

  public AssistStepView_ViewBinding(final AssistStepView target, View source) {
    this.target = target;

    View view;
    target._step3 = Utils.findRequiredViewAsType(source, R.id.step3, "field '_step3'", TextView.class);
    target._assistCb = Utils.findRequiredViewAsType(source, R.id.not_show_cb, "field '_assistCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.step1, "method 'onStep1Clicked'");
    step1View = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one settles, so a
    // quick double tap opens the settings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep1Clicked();
      }
    });
  }

  @Override
  public void unbind() {
    AssistStepView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._step3 = null;
    target._assistCb = null;

    step1View.setOnClickListener(null);
    step1View = null;
  }
}
