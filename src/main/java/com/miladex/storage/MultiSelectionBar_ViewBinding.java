/*
 * Binds MultiSelectionBar's count label, divider and upload button, and wires debounced click
 * listeners on upload, cancel and delete. Each listener calls onButtonClicked with the clicked
 * view, so the bar can tell the buttons apart by id. The three clickable views are kept in fields
 * so unbind can detach their listeners. unbind nulls the bar's fields, then clears each listener,
 * and throws IllegalStateException on a second call.
 */
package com.miladex.storage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MultiSelectionBar_ViewBinding implements Unbinder {
  private MultiSelectionBar target;

  private View uploadView;

  private View cancelView;

  private View deleteView;

  public MultiSelectionBar_ViewBinding(final MultiSelectionBar target, View source) {
    this.target = target;

    View view;
    target._countTv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field '_countTv'", TextView.class);
    target._verticalBar = Utils.findRequiredViewAsType(source, R.id.vertical_bar, "field '_verticalBar'", TextView.class);
    // The upload view serves as both field and click target, so it is looked up once and then cast
    // to ImageView.
    view = Utils.findRequiredView(source, R.id.upload, "field '_uploadBt' and method 'onButtonClicked'");
    target._uploadBt = Utils.castView(view, R.id.upload, "field '_uploadBt'", ImageView.class);
    uploadView = view;
    // ButterKnife's debouncing listener drops a click that follows another before the main thread
    // re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    // Cancel and delete are click targets only; the bar keeps no field for them.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onButtonClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onButtonClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local so its fields can still be nulled after this.target is cleared.
    MultiSelectionBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._countTv = null;
    target._verticalBar = null;
    target._uploadBt = null;

    // Removing the listeners stops the views from calling back into the bar after unbind.
    uploadView.setOnClickListener(null);
    uploadView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
