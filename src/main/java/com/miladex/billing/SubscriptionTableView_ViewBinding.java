/*
 * Connects a SubscriptionTableView to the views of its inflated layout and later releases them,
 * following the ButterKnife Unbinder pattern. The constructor looks up each id under source, casts
 * the view to the type of the matching field and stores it on the target. Six radio cells send
 * clicks to target.onRadioButtonClicked with the clicked cell, and eight row headers send clicks
 * to target.onRowHeaderClicked with the raw view. unbind clears every field the constructor set on
 * the target, then removes the listeners from the views held in this binder's own fields. A second
 * unbind throws.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubscriptionTableView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as its only sign that the
   * bindings were already cleared, so the view fields below are touched on the first call only.
   */
  private SubscriptionTableView target;

  /**
   * Kept only so unbind can remove the click listener; the target holds the same view in its own
   * typed field _radioMS, which unbind clears separately.
   */
  private View radioMonthlySilverView;

  private View radioMonthlyGoldView;

  private View radioMonthlyPlatinumView;

  private View radioYearlySilverView;

  private View radioYearlyGoldView;

  private View radioYearlyPlatinumView;

  private View headerAdsView;

  private View headerMaxDevicesView;

  private View headerScreenOffView;

  /**
   * This view and the four below it have no field on the target, so these binder fields are the
   * only references unbind has for detaching their listeners.
   */
  private View headerPrivateModeView;

  private View headerAccessControlView;

  private View headerLocationView;

  private View headerGeofenceView;

  private View headerHdVideoView;

  public SubscriptionTableView_ViewBinding(final SubscriptionTableView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with a message naming this field and method, if the id is absent
    // under source, so a layout without this cell fails at bind time instead of leaving _radioMS
    // null.
    view = Utils.findRequiredView(source, R.id.radio_monthly_silver, "field '_radioMS' and method 'onRadioButtonClicked'");
    // castView checks that the found view is a CellContainer before it is stored; any other view
    // type in the layout raises an error here.
    target._radioMS = Utils.castView(view, R.id.radio_monthly_silver, "field '_radioMS'", CellContainer.class);
    radioMonthlySilverView = view;
    // DebouncingOnClickListener ignores a click that arrives while another debounced click is
    // still pending, so a fast double tap reaches onRadioButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam hands the clicked view over as a CellContainer, so all six radio cells share
        // one handler that tells them apart by the cell it receives; the captured target stays
        // reachable from this view until unbind removes the listener.
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_monthly_gold, "field '_radioMG' and method 'onRadioButtonClicked'");
    target._radioMG = Utils.castView(view, R.id.radio_monthly_gold, "field '_radioMG'", CellContainer.class);
    radioMonthlyGoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_monthly_platinum, "field '_radioMP' and method 'onRadioButtonClicked'");
    target._radioMP = Utils.castView(view, R.id.radio_monthly_platinum, "field '_radioMP'", CellContainer.class);
    radioMonthlyPlatinumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    // The yearly cells repeat the find, cast, store and listen steps of the monthly ones and feed
    // the same onRadioButtonClicked handler.
    view = Utils.findRequiredView(source, R.id.radio_yearly_silver, "field '_radioYS' and method 'onRadioButtonClicked'");
    target._radioYS = Utils.castView(view, R.id.radio_yearly_silver, "field '_radioYS'", CellContainer.class);
    radioYearlySilverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_yearly_gold, "field '_radioYG' and method 'onRadioButtonClicked'");
    target._radioYG = Utils.castView(view, R.id.radio_yearly_gold, "field '_radioYG'", CellContainer.class);
    radioYearlyGoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_yearly_platinum, "field '_radioYP' and method 'onRadioButtonClicked'");
    target._radioYP = Utils.castView(view, R.id.radio_yearly_platinum, "field '_radioYP'", CellContainer.class);
    radioYearlyPlatinumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, CellContainer.class));
      }
    });
    // Row headers are bound both as TextView fields and to onRowHeaderClicked, which receives the
    // plain View rather than a cast parameter.
    view = Utils.findRequiredView(source, R.id.header_ads, "field '_headerAds' and method 'onRowHeaderClicked'");
    target._headerAds = Utils.castView(view, R.id.header_ads, "field '_headerAds'", TextView.class);
    headerAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 unchanged lets one handler serve every header, which it can tell apart only
        // by the view it is given.
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_max_devices, "field '_headerMaxDevices' and method 'onRowHeaderClicked'");
    target._headerMaxDevices = Utils.castView(view, R.id.header_max_devices, "field '_headerMaxDevices'", TextView.class);
    headerMaxDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_screen_off, "field '_headerScreenOff' and method 'onRowHeaderClicked'");
    target._headerScreenOff = Utils.castView(view, R.id.header_screen_off, "field '_headerScreenOff'", TextView.class);
    headerScreenOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    // _headerSilver is stored as a plain View with no type check, unlike _headerPlatinum, which
    // must be a TextView; neither gets a listener.
    target._headerSilver = Utils.findRequiredView(source, R.id.header_silver, "field '_headerSilver'");
    target._headerPlatinum = Utils.findRequiredViewAsType(source, R.id.header_platinum, "field '_headerPlatinum'", TextView.class);
    // The cells from here to _cellC4 are lookup-only: findRequiredViewAsType finds and casts in
    // one step, and the binder keeps no copy because there is no listener to detach later.
    target._cell22 = Utils.findRequiredViewAsType(source, R.id.cell22, "field '_cell22'", CellContainer.class);
    target._cell23 = Utils.findRequiredViewAsType(source, R.id.cell23, "field '_cell23'", CellContainer.class);
    target._cell24 = Utils.findRequiredViewAsType(source, R.id.cell24, "field '_cell24'", CellContainer.class);
    target._cell32 = Utils.findRequiredViewAsType(source, R.id.cell32, "field '_cell32'", CellContainer.class);
    target._cell33 = Utils.findRequiredViewAsType(source, R.id.cell33, "field '_cell33'", CellContainer.class);
    target._cell34 = Utils.findRequiredViewAsType(source, R.id.cell34, "field '_cell34'", CellContainer.class);
    target._cell42 = Utils.findRequiredViewAsType(source, R.id.cell42, "field '_cell42'", CellContainer.class);
    target._cell43 = Utils.findRequiredViewAsType(source, R.id.cell43, "field '_cell43'", CellContainer.class);
    target._cell44 = Utils.findRequiredViewAsType(source, R.id.cell44, "field '_cell44'", CellContainer.class);
    target._cell82 = Utils.findRequiredViewAsType(source, R.id.cell82, "field '_cell82'", CellContainer.class);
    target._cell83 = Utils.findRequiredViewAsType(source, R.id.cell83, "field '_cell83'", CellContainer.class);
    target._cell84 = Utils.findRequiredViewAsType(source, R.id.cell84, "field '_cell84'", CellContainer.class);
    target._cell92 = Utils.findRequiredViewAsType(source, R.id.cell92, "field '_cell92'", CellContainer.class);
    target._cell93 = Utils.findRequiredViewAsType(source, R.id.cell93, "field '_cell93'", CellContainer.class);
    target._cell94 = Utils.findRequiredViewAsType(source, R.id.cell94, "field '_cell94'", CellContainer.class);
    target._cellA2 = Utils.findRequiredViewAsType(source, R.id.cellA2, "field '_cellA2'", CellContainer.class);
    target._cellA3 = Utils.findRequiredViewAsType(source, R.id.cellA3, "field '_cellA3'", CellContainer.class);
    target._cellA4 = Utils.findRequiredViewAsType(source, R.id.cellA4, "field '_cellA4'", CellContainer.class);
    target._cellB2 = Utils.findRequiredViewAsType(source, R.id.cellB2, "field '_cellB2'", CellContainer.class);
    target._cellB3 = Utils.findRequiredViewAsType(source, R.id.cellB3, "field '_cellB3'", CellContainer.class);
    target._cellB4 = Utils.findRequiredViewAsType(source, R.id.cellB4, "field '_cellB4'", CellContainer.class);
    target._cellC2 = Utils.findRequiredViewAsType(source, R.id.cellC2, "field '_cellC2'", CellContainer.class);
    target._cellC3 = Utils.findRequiredViewAsType(source, R.id.cellC3, "field '_cellC3'", CellContainer.class);
    target._cellC4 = Utils.findRequiredViewAsType(source, R.id.cellC4, "field '_cellC4'", CellContainer.class);
    // _platinumPromo and _tableRemoteSettings are untyped View lookups, so any view type at these
    // ids is accepted.
    target._platinumPromo = Utils.findRequiredView(source, R.id.platinum_promo, "field '_platinumPromo'");
    target._tableRemoteSettings = Utils.findRequiredView(source, R.id.table_remote_settings, "field '_tableRemoteSettings'");
    // Each row id must resolve to a TableRow; a view of any other type fails the bind here.
    target._privateModeRow = Utils.findRequiredViewAsType(source, R.id.private_mode_row, "field '_privateModeRow'", TableRow.class);
    target._appLockRow = Utils.findRequiredViewAsType(source, R.id.app_lock_row, "field '_appLockRow'", TableRow.class);
    target._powerSavingRow = Utils.findRequiredViewAsType(source, R.id.power_saving_row, "field '_powerSavingRow'", TableRow.class);
    target._locationRow = Utils.findRequiredViewAsType(source, R.id.location_row, "field '_locationRow'", TableRow.class);
    target._geofenceRow = Utils.findRequiredViewAsType(source, R.id.geofence_row, "field '_geofenceRow'", TableRow.class);
    target._noAdsRow = Utils.findRequiredViewAsType(source, R.id.no_ads_row, "field '_noAdsRow'", TableRow.class);
    target._yearlyRow = Utils.findRequiredViewAsType(source, R.id.yearly_row, "field '_yearlyRow'", TableRow.class);
    target._monthlyRow = Utils.findRequiredViewAsType(source, R.id.monthly_row, "field '_monthlyRow'", TableRow.class);
    target._hdVideoRow = Utils.findRequiredViewAsType(source, R.id.hd_video_row, "field '_hdVideoRow'", TableRow.class);
    // From here on the headers get a listener but no target field, so the description names only
    // the method.
    view = Utils.findRequiredView(source, R.id.header_private_mode, "method 'onRowHeaderClicked'");
    headerPrivateModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_access_control, "method 'onRowHeaderClicked'");
    headerAccessControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_location, "method 'onRowHeaderClicked'");
    headerLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_geofence, "method 'onRowHeaderClicked'");
    headerGeofenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_hd_video, "method 'onRowHeaderClicked'");
    headerHdVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowHeaderClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local first lets this.target be nulled before any clearing, so a second call
    // sees null and throws instead of touching the views again.
    SubscriptionTableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's fields drops its references to the layout views so they can be
    // collected along with the layout.
    target._radioMS = null;
    target._radioMG = null;
    target._radioMP = null;
    target._radioYS = null;
    target._radioYG = null;
    target._radioYP = null;
    target._headerAds = null;
    target._headerMaxDevices = null;
    target._headerScreenOff = null;
    target._headerSilver = null;
    target._headerPlatinum = null;
    target._cell22 = null;
    target._cell23 = null;
    target._cell24 = null;
    target._cell32 = null;
    target._cell33 = null;
    target._cell34 = null;
    target._cell42 = null;
    target._cell43 = null;
    target._cell44 = null;
    target._cell82 = null;
    target._cell83 = null;
    target._cell84 = null;
    target._cell92 = null;
    target._cell93 = null;
    target._cell94 = null;
    target._cellA2 = null;
    target._cellA3 = null;
    target._cellA4 = null;
    target._cellB2 = null;
    target._cellB3 = null;
    target._cellB4 = null;
    target._cellC2 = null;
    target._cellC3 = null;
    target._cellC4 = null;
    target._platinumPromo = null;
    target._tableRemoteSettings = null;
    target._privateModeRow = null;
    target._appLockRow = null;
    target._powerSavingRow = null;
    target._locationRow = null;
    target._geofenceRow = null;
    target._noAdsRow = null;
    target._yearlyRow = null;
    target._monthlyRow = null;
    target._hdVideoRow = null;

    // Each listener captures the target, so detaching it removes the path from the view back to
    // the SubscriptionTableView; the binder field is nulled afterwards.
    radioMonthlySilverView.setOnClickListener(null);
    radioMonthlySilverView = null;
    radioMonthlyGoldView.setOnClickListener(null);
    radioMonthlyGoldView = null;
    radioMonthlyPlatinumView.setOnClickListener(null);
    radioMonthlyPlatinumView = null;
    radioYearlySilverView.setOnClickListener(null);
    radioYearlySilverView = null;
    radioYearlyGoldView.setOnClickListener(null);
    radioYearlyGoldView = null;
    radioYearlyPlatinumView.setOnClickListener(null);
    radioYearlyPlatinumView = null;
    headerAdsView.setOnClickListener(null);
    headerAdsView = null;
    headerMaxDevicesView.setOnClickListener(null);
    headerMaxDevicesView = null;
    headerScreenOffView.setOnClickListener(null);
    headerScreenOffView = null;
    headerPrivateModeView.setOnClickListener(null);
    headerPrivateModeView = null;
    headerAccessControlView.setOnClickListener(null);
    headerAccessControlView = null;
    headerLocationView.setOnClickListener(null);
    headerLocationView = null;
    headerGeofenceView.setOnClickListener(null);
    headerGeofenceView = null;
    headerHdVideoView.setOnClickListener(null);
    headerHdVideoView = null;
  }
}
