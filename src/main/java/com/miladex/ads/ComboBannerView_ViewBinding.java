/*
 * Binds ComboBannerView's fields to the views in its layout and wires the two close buttons to
 * onAdsCloseClick and onAdsCloseLargeClick. unbind undoes all of this and may run only once.
 */
package com.miladex.ads;

import android.view.View;
import android.view.ViewGroup;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class ComboBannerView_ViewBinding implements Unbinder {
  private ComboBannerView target;

  private View adCloseBtView;

  private View adCloseBtLargeView;

  public ComboBannerView_ViewBinding(ComboBannerView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the text names the
    // field in that error.
    target._adsContainer = Utils.findRequiredViewAsType(source, R.id.ads_container, "field '_adsContainer'", ViewGroup.class);
    target._adsContainerLarge = Utils.findRequiredViewAsType(source, R.id.ads_container_large, "field '_adsContainerLarge'", ViewGroup.class);
    target._adViewAdMob = Utils.findRequiredViewAsType(source, R.id.adView, "field '_adViewAdMob'", AdView.class);
    target._adViewAdMobLarge = Utils.findRequiredViewAsType(source, R.id.adView_large, "field '_adViewAdMobLarge'", AdView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ads_close_bt, "field '_adCloseBt' and method 'onAdsCloseClick'");
    target._adCloseBt = view;
    // Kept here so unbind can remove the listener after the target's field is cleared.
    adCloseBtView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after one it has just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdsCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ads_close_bt_large, "field '_adCloseBtLarge' and method 'onAdsCloseLargeClick'");
    target._adCloseBtLarge = view;
    adCloseBtLargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdsCloseLargeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ComboBannerView target = this.target;
    // Clearing target first makes a repeat unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._adsContainer = null;
    target._adsContainerLarge = null;
    target._adViewAdMob = null;
    target._adViewAdMobLarge = null;
    target._adCloseBt = null;
    target._adCloseBtLarge = null;

    // Removing the listeners leaves the buttons holding no reference back to the target.
    adCloseBtView.setOnClickListener(null);
    adCloseBtView = null;
    adCloseBtLargeView.setOnClickListener(null);
    adCloseBtLargeView = null;
  }
}
