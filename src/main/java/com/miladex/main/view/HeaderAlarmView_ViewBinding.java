/*
 * Binding for HeaderAlarmView that looks up the required alarm_btn view in source and attaches a
 * debouncing click listener to it.
 */
package com.miladex.main.view;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HeaderAlarmView_ViewBinding implements Unbinder {
  /**
   * Keeps the alarm button view that received the click listener.
   */
  private View alarmView;

  public HeaderAlarmView_ViewBinding(HeaderAlarmView target,
      View source) {

    View view;
    view = Utils.findRequiredView(source, R.id.alarm_btn, "method 'onAlarmClick'");
    alarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        throw null;
      }
    });
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
