/*
 * Binds PlaceListFragment's list, empty view and tip layout by id, and sends clicks on the close
 * image to onImageCloseClick through a debouncing listener. unbind nulls those fields and the
 * listener, and a second call throws.
 */
package com.miladex.geofencing;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.ui.EmptyView;

public class PlaceListFragment_ViewBinding implements Unbinder {
  private PlaceListFragment target;

  /**
   * Only the close image gets a click handler, so it is the only view kept for unbind.
   */
  private View closeView;

  public PlaceListFragment_ViewBinding(final PlaceListFragment target, View source) {
    this.target = target;

    View view;
    target._recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field '_recyclerView'", RecyclerView.class);
    target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
    target._layoutTips = Utils.findRequiredViewAsType(source, R.id.layout_tips, "field '_layoutTips'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.image_close, "method 'onImageCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceListFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._recyclerView = null;
    target._emptyVw = null;
    target._layoutTips = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
