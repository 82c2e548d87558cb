/*
 * Binds the views of the call screen layout into fields of BaseVideoActivity, wires two click
 * handlers, and undoes all of it in unbind. The constructor looks up each id in the source view
 * and assigns the result to the target. It keeps the stop-call and HD views so their listeners can
 * be removed later. unbind nulls every field and listener, then lets the parent binding clear its
 * own. The parent constructor runs first and the parent unbind runs last, so this class's bindings
 * are nested inside the parent's.
 */
package com.miladex.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.ads.ComboBannerView;
import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.call.view.CallLeftBar;

public class BaseVideoActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  /**
   * Set in the constructor and cleared in unbind. A null value marks the binding as already
   * released, so a second unbind call throws.
   */
  private com.miladex.call.BaseVideoActivity target;

  /**
   * Kept only so unbind can detach the HD click listener. The typed _imageHD field on the target
   * is nulled separately.
   */
  private View imageHdView;

  private View stopCallView;

  public BaseVideoActivity_ViewBinding(final com.miladex.call.BaseVideoActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing from the layout, and
    // the quoted description names the field in that message. The typed variant also fails if the
    // view is not of the given class.
    target._bottomBarWrapper = Utils.findRequiredViewAsType(source, R.id.bottom_bar_wrapper, "field '_bottomBarWrapper'", FrameLayout.class);
    target._loadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field '_loadingContainer'");
    target._loadingPb = Utils.findRequiredView(source, R.id.loading_pb, "field '_loadingPb'");
    target._loadingTv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field '_loadingTv'", TextView.class);
    // Fetched once as a plain View and then cast, so the same instance serves both as the typed
    // field and as the click target.
    view = Utils.findRequiredView(source, R.id.stop_call_bt, "field '_stopCallBt' and method 'onStopCallClick'");
    target._stopCallBt = Utils.castView(view, R.id.stop_call_bt, "field '_stopCallBt'", ImageButton.class);
    stopCallView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not run
    // onStopCallClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStopCallClick();
      }
    });
    target._bgCallNotifyTv = Utils.findRequiredViewAsType(source, R.id.bg_call_notify_tv, "field '_bgCallNotifyTv'", TextView.class);
    target._remoteCtn = Utils.findRequiredViewAsType(source, R.id.remote_container, "field '_remoteCtn'", FrameLayout.class);
    target._windowVw = Utils.findRequiredViewAsType(source, R.id.window, "field '_windowVw'", ViewGroup.class);
    target._leftBarWrapper = Utils.findRequiredViewAsType(source, R.id.left_bar_wrapper, "field '_leftBarWrapper'", FrameLayout.class);
    target._leftBar = Utils.findRequiredViewAsType(source, R.id.left_bar, "field '_leftBar'", CallLeftBar.class);
    target._localCtn = Utils.findRequiredViewAsType(source, R.id.local_container, "field '_localCtn'", FrameLayout.class);
    target._recIv = Utils.findRequiredView(source, R.id.rec_iv, "field '_recIv'");
    target._timerTv = Utils.findRequiredViewAsType(source, R.id.timer_tv, "field '_timerTv'", TextView.class);
    target._timerTv2 = Utils.findRequiredViewAsType(source, R.id.timer_tv2, "field '_timerTv2'", TextView.class);
    target._micTip = Utils.findRequiredView(source, R.id.tip_press_talk, "field '_micTip'");
    view = Utils.findRequiredView(source, R.id.image_hd, "field '_imageHD' and method 'onImageHdClick'");
    target._imageHD = Utils.castView(view, R.id.image_hd, "field '_imageHD'", ImageView.class);
    imageHdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageHdClick();
      }
    });
    target._comboBanner = Utils.findRequiredViewAsType(source, R.id.comboBanner, "field '_comboBanner'", ComboBannerView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before clearing, so the fields below can still be nulled after this.target
    // is set to null.
    com.miladex.call.BaseVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._bottomBarWrapper = null;
    target._loadingContainer = null;
    target._loadingPb = null;
    target._loadingTv = null;
    target._stopCallBt = null;
    target._bgCallNotifyTv = null;
    target._remoteCtn = null;
    target._windowVw = null;
    target._leftBarWrapper = null;
    target._leftBar = null;
    target._localCtn = null;
    target._recIv = null;
    target._timerTv = null;
    target._timerTv2 = null;
    target._micTip = null;
    target._imageHD = null;
    target._comboBanner = null;

    // The anonymous listeners hold the activity, so clearing them stops these views from keeping
    // it reachable.
    stopCallView.setOnClickListener(null);
    stopCallView = null;
    imageHdView.setOnClickListener(null);
    imageHdView = null;

    super.unbind();
  }
}
