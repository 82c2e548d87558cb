/*
 * Binds SubscriptionTableFragment's ten view fields from its root view. It also attaches
 * debouncing click listeners that forward to onBuyClicked, onUnsubClicked, onRestoreClicked and
 * onCurrentPlanClicked. Each clickable view is kept in its own field so unbind can remove its
 * listener. unbind sets the fragment's fields and these references to null and can be called only
 * once.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubscriptionTableFragment_ViewBinding implements Unbinder {
  private SubscriptionTableFragment target;

  private View viewPurchaseBtn;

  private View viewManageBtn;

  private View viewRestoreBt;

  private View viewCurrentPlanTv;

  public SubscriptionTableFragment_ViewBinding(final SubscriptionTableFragment target,
      View source) {
    // target is final so the anonymous listeners can capture it. They call the fragment directly
    // rather than through this.target, so they stay active until unbind removes them.
    this.target = target;

    View view;
    target._planGroup = Utils.findRequiredViewAsType(source, R.id.plan_group, "field '_planGroup'", RadioGroup.class);
    target._periodGroup = Utils.findRequiredViewAsType(source, R.id.period_group, "field '_periodGroup'", RadioGroup.class);
    target._testContainer = Utils.findRequiredView(source, R.id.test_container, "field '_testContainer'");
    target._table = Utils.findRequiredViewAsType(source, R.id.sub_table, "field '_table'", SubscriptionTableView.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is a TextView and fails with the given description if it is not.
    view = Utils.findRequiredView(source, R.id.purchase_btn, "field '_upgradeBtn' and method 'onBuyClicked'");
    target._upgradeBtn = Utils.castView(view, R.id.purchase_btn, "field '_upgradeBtn'", TextView.class);
    viewPurchaseBtn = view;
    // The debouncing listener drops a click that arrives right after another, so a double tap does
    // not post two BuyEvents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyClicked();
      }
    });
    // _manageBtn is a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.manage_btn, "field '_manageBtn' and method 'onUnsubClicked'");
    target._manageBtn = view;
    viewManageBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUnsubClicked();
      }
    });
    target._expiredDateTv = Utils.findRequiredViewAsType(source, R.id.expired_date_tv, "field '_expiredDateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.restore_bt, "field '_restoreBt' and method 'onRestoreClicked'");
    target._restoreBt = Utils.castView(view, R.id.restore_bt, "field '_restoreBt'", TextView.class);
    viewRestoreBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.current_plan_tv, "field '_currentPlanTv' and method 'onCurrentPlanClicked'");
    target._currentPlanTv = Utils.castView(view, R.id.current_plan_tv, "field '_currentPlanTv'", TextView.class);
    viewCurrentPlanTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentPlanClicked();
      }
    });
    target._planIcon = Utils.findRequiredViewAsType(source, R.id.plan_icon, "field '_planIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SubscriptionTableFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._planGroup = null;
    target._periodGroup = null;
    target._testContainer = null;
    target._table = null;
    target._upgradeBtn = null;
    target._manageBtn = null;
    target._expiredDateTv = null;
    target._restoreBt = null;
    target._currentPlanTv = null;
    target._planIcon = null;

    // Removing the listeners stops later clicks from calling into a fragment whose view fields are
    // now null.
    this.viewPurchaseBtn.setOnClickListener(null);
    this.viewPurchaseBtn = null;
    this.viewManageBtn.setOnClickListener(null);
    this.viewManageBtn = null;
    this.viewRestoreBt.setOnClickListener(null);
    this.viewRestoreBt = null;
    this.viewCurrentPlanTv.setOnClickListener(null);
    this.viewCurrentPlanTv = null;
  }
}
