/*
 * Wires the fragment's four annotated view fields to views in the inflated layout and routes
 * clicks on the place detail text to openAutocompleteActivity. unbind undoes both, after which the
 * fragment must not touch those fields.
 */
package com.miladex.geofencing;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlaceAddFragment_ViewBinding implements Unbinder {
  private PlaceAddFragment target;

  private View textPlaceDetailView;

  /**
   * Each lookup throws if the id is missing or the view has the wrong type, so the layout must
   * hold all four views.
   */
  public PlaceAddFragment_ViewBinding(final PlaceAddFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.text_place_detail, "field '_textPlaceDetail' and method 'openAutocompleteActivity'");
    target._textPlaceDetail = Utils.castView(view, R.id.text_place_detail, "field '_textPlaceDetail'", TextView.class);
    textPlaceDetailView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps opens autocomplete
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAutocompleteActivity();
      }
    });
    target._editPlaceName = Utils.findRequiredViewAsType(source, R.id.edit_place_name, "field '_editPlaceName'", EditText.class);
    target._seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field '_seekBar'", AppCompatSeekBar.class);
    target._mapLayout = Utils.findRequiredViewAsType(source, R.id.map, "field '_mapLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlaceAddFragment target = this.target;
    // A second unbind throws; clearing target first is what makes that check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._textPlaceDetail = null;
    target._editPlaceName = null;
    target._seekBar = null;
    target._mapLayout = null;

    textPlaceDetailView.setOnClickListener(null);
    textPlaceDetailView = null;
  }
}
