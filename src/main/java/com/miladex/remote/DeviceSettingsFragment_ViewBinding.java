/*
 * Looks up each of the five views by id in the source view and stores it in the fragment's field.
 * unbind nulls those fields and drops the target, and it may run only once.
 */
package com.miladex.remote;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds DeviceSettingsFragment's status line and setting rows.
 */
public class DeviceSettingsFragment_ViewBinding implements Unbinder {
  private DeviceSettingsFragment target;

  public DeviceSettingsFragment_ViewBinding(final DeviceSettingsFragment target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not of the given class; the text names the
    // field in that error.
    target._statusTv = Utils.findRequiredViewAsType(source, R.id.device_status_tv, "field '_statusTv'", TextView.class);
    target._motionDetection = Utils.findRequiredViewAsType(source, R.id.control_motion_detection, "field '_motionDetection'", ControlContainer.class);
    target._soundDetection = Utils.findRequiredViewAsType(source, R.id.control_sound_detection, "field '_soundDetection'", ControlContainer.class);
    target._screenOff = Utils.findRequiredViewAsType(source, R.id.control_screen_off, "field '_screenOff'", ControlContainer.class);
    target._locationHistory = Utils.findRequiredViewAsType(source, R.id.control_location_history, "field '_locationHistory'", ControlContainer.class);
  }

  @Override
  public void unbind() {
    DeviceSettingsFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the fragment.
    this.target = null;

    target._statusTv = null;
    target._motionDetection = null;
    target._soundDetection = null;
    target._screenOff = null;
    target._locationHistory = null;
  }
}
