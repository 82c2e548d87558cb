/*
 * Binds DetectionActivity's views by id and hooks its click handlers: the two camera radio buttons
 * call onRadioButtonClicked with the clicked view, and the preview container calls
 * onCameraClicked, each through a debouncing listener. The three clickable views are also kept
 * here so unbind can detach their listeners after clearing the activity's fields.
 */
package com.miladex.main.me;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.remote.ControlContainer;
import com.miladex.view.ObservableFrameLayout;

public class DetectionActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private DetectionActivity target;

  /**
   * Held only so unbind can remove the click listeners set in the constructor.
   */
  private View frontRadioView;
  private View backRadioView;
  private View cameraContainerView;

  public DetectionActivity_ViewBinding(DetectionActivity target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click listener: looked up once, cast for
    // the field, then given the listener.
    View view;
    target._motionDetection = Utils.findRequiredViewAsType(source, R.id.control_motion_detection, "field '_motionDetection'", ControlContainer.class);
    target._soundDetection = Utils.findRequiredViewAsType(source, R.id.control_sound_detection, "field '_soundDetection'", ControlContainer.class);
    target._controlContainer = Utils.findRequiredView(source, R.id.control_container, "field '_controlContainer'");
    target._tapTv = Utils.findRequiredViewAsType(source, R.id.tap_tv, "field '_tapTv'", TextView.class);
    target._cameraTv = Utils.findRequiredViewAsType(source, R.id.camera_title, "field '_cameraTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.front_rb, "field '_frontCb' and method 'onRadioButtonClicked'");
    target._frontCb = Utils.castView(view, R.id.front_rb, "field '_frontCb'", RadioButton.class);
    frontRadioView = view;
    // Passes the clicked view on so onRadioButtonClicked can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_rb, "field '_backCb' and method 'onRadioButtonClicked'");
    target._backCb = Utils.castView(view, R.id.back_rb, "field '_backCb'", RadioButton.class);
    backRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadioButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_container, "field '_localContainer' and method 'onCameraClicked'");
    target._localContainer = Utils.castView(view, R.id.camera_container, "field '_localContainer'", ObservableFrameLayout.class);
    cameraContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClicked();
      }
    });
    target._cameraIv = Utils.findRequiredView(source, R.id.camera_iv, "field '_cameraIv'");
  }

  @Override
  public void unbind() {
    DetectionActivity target = this.target;
    // Throws on a second unbind, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._motionDetection = null;
    target._soundDetection = null;
    target._controlContainer = null;
    target._tapTv = null;
    target._cameraTv = null;
    target._frontCb = null;
    target._backCb = null;
    target._localContainer = null;
    target._cameraIv = null;

    // Removing the listeners drops their references to the activity, which they hold through the
    // captured target.
    frontRadioView.setOnClickListener(null);
    frontRadioView = null;
    backRadioView.setOnClickListener(null);
    backRadioView = null;
    cameraContainerView.setOnClickListener(null);
    cameraContainerView = null;

    super.unbind();
  }
}
