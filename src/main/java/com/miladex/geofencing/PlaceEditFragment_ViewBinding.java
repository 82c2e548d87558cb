/*
 * Wires a PlaceEditFragment to its inflated view. The constructor looks up each required view by
 * id and stores it in the fragment's fields. It sends clicks on the arrive row, leave row and
 * remove button to arriveClick, leaveClick and removePlace through debouncing listeners. unbind
 * undoes all of this and may run only once.
 */
package com.miladex.geofencing;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class PlaceEditFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings are already gone.
   */
  private PlaceEditFragment target;

  /**
   * The clickable views are kept so unbind can take their listeners off again.
   */
  private View arriveView;
  private View leaveView;
  private View removeView;

  public PlaceEditFragment_ViewBinding(final PlaceEditFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.control_place_arrives, "field '_placeArrives' and method 'arriveClick'");
    // One view serves both as the _placeArrives field and as the source of arrive clicks.
    target._placeArrives = Utils.castView(view, R.id.control_place_arrives, "field '_placeArrives'", RelativeLayout.class);
    arriveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.arriveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.control_place_leaves, "field '_placeLeaves' and method 'leaveClick'");
    target._placeLeaves = Utils.castView(view, R.id.control_place_leaves, "field '_placeLeaves'", RelativeLayout.class);
    leaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leaveClick();
      }
    });
    target._toggleArrive = Utils.findRequiredViewAsType(source, R.id.toggle_arrive, "field '_toggleArrive'", SwitchButton.class);
    target._toggleLeave = Utils.findRequiredViewAsType(source, R.id.toggle_leave, "field '_toggleLeave'", SwitchButton.class);
    target._textPlaceTip = Utils.findRequiredViewAsType(source, R.id.text_place_tip, "field '_textPlaceTip'", TextView.class);
    // The remove button is only clicked, not stored, so it gets a listener but no field.
    view = Utils.findRequiredView(source, R.id.btn_remove, "method 'removePlace'");
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removePlace();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceEditFragment target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._placeArrives = null;
    target._placeLeaves = null;
    target._toggleArrive = null;
    target._toggleLeave = null;
    target._textPlaceTip = null;

    // Taking the listeners off drops their hold on the fragment, which each anonymous listener
    // captured.
    arriveView.setOnClickListener(null);
    arriveView = null;
    leaveView.setOnClickListener(null);
    leaveView = null;
    removeView.setOnClickListener(null);
    removeView = null;
  }
}
