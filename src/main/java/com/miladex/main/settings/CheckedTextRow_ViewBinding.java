/*
 * Wires a CheckedTextRow to its inflated layout. The constructor looks up each required child view
 * by id, stores it in the row's fields and attaches click handlers to the row container, the plan
 * icon and the not-supported button. The three clickable views are also kept here so that unbind
 * can detach their listeners after nulling the row's fields. unbind works once per binding, and
 * the target reference records whether it has already run.
 */
package com.miladex.main.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class CheckedTextRow_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first thing in unbind, so a second unbind call sees null and
   * throws.
   */
  private CheckedTextRow target;

  /**
   * Held only so unbind can remove the row-click listener; the same view is also stored in the
   * target's _checkedBoxRow.
   */
  private View checkedBoxRowView;

  private View planIconView;

  private View notSupportView;

  public CheckedTextRow_ViewBinding(final CheckedTextRow target, View source) {
    this.target = target;

    View view;
    target._iconIv = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.icon, "field '_iconIv'", ImageView.class);
    // Uses findRequiredView and then castView instead of findRequiredViewAsType, because the
    // untyped view is needed to attach the listener; the message names both the field and the
    // click method.
    view = Utils.findRequiredView(source, app.cybrook.trackview.R.id.checkedbox_row, "field '_checkedBoxRow' and method 'onRowClicked'");
    target._checkedBoxRow = Utils.castView(view, app.cybrook.trackview.R.id.checkedbox_row, "field '_checkedBoxRow'", LinearLayout.class);
    checkedBoxRowView = view;
    // The debouncing listener suppresses rapid repeat clicks before it forwards the clicked view
    // to the row's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowClicked(p0);
      }
    });
    target._titleArea = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.title_area, "field '_titleArea'", LinearLayout.class);
    target._titleTv = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.title_tv, "field '_titleTv'", TextView.class);
    target._subtitleTv = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.subtitle_tv, "field '_subtitleTv'", TextView.class);
    target._checkBox = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.checkbox, "field '_checkBox'", SwitchButton.class);
    view = Utils.findRequiredView(source, app.cybrook.trackview.R.id.plan_icon, "field '_planIcon' and method 'onBuyClicked'");
    target._planIcon = Utils.castView(view, app.cybrook.trackview.R.id.plan_icon, "field '_planIcon'", ImageView.class);
    planIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, app.cybrook.trackview.R.id.not_support_btn, "field '_notSupportBt' and method 'onNotSupportClicked'");
    target._notSupportBt = Utils.castView(view, app.cybrook.trackview.R.id.not_support_btn, "field '_notSupportBt'", ImageView.class);
    notSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other two handlers, onNotSupportClicked takes no argument, so the clicked
        // view is dropped.
        target.onNotSupportClicked();
      }
    });
    target._editBtn = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.edit_btn, "field '_editBtn'", ImageView.class);
    target._divider = Utils.findRequiredView(source, app.cybrook.trackview.R.id.divider, "field '_divider'");
    target._loading = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.loading_pb, "field '_loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CheckedTextRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._iconIv = null;
    target._checkedBoxRow = null;
    target._titleArea = null;
    target._titleTv = null;
    target._subtitleTv = null;
    target._checkBox = null;
    target._planIcon = null;
    target._notSupportBt = null;
    target._editBtn = null;
    target._divider = null;
    target._loading = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the row.
    checkedBoxRowView.setOnClickListener(null);
    checkedBoxRowView = null;
    planIconView.setOnClickListener(null);
    planIconView = null;
    notSupportView.setOnClickListener(null);
    notSupportView = null;
  }
}
