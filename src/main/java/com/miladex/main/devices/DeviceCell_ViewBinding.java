/*
 * Binds DeviceCell's view fields by looking up each id in the inflated layout, and clears them
 * again on unbind. The ids and types here must match DeviceCell's @BindView fields.
 */
package com.miladex.main.devices;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceCell_ViewBinding implements Unbinder {
  private DeviceCell target;

  public DeviceCell_ViewBinding(DeviceCell target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // fails at bind time rather than later.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.subtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field 'subtitleTv'", TextView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", DeviceSlider.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.imgNetwork = Utils.findRequiredViewAsType(source, R.id.img_network, "field 'imgNetwork'", ImageView.class);
    target.imgBattery = Utils.findRequiredViewAsType(source, R.id.img_battery, "field 'imgBattery'", ImageView.class);
    target.imgDetection = Utils.findRequiredViewAsType(source, R.id.img_detection, "field 'imgDetection'", ImageView.class);
    target.imgLocation = Utils.findRequiredViewAsType(source, R.id.img_location, "field 'imgLocation'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeviceCell target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.titleTv = null;
    target.subtitleTv = null;
    target.slider = null;
    target.lock = null;
    target.imgNetwork = null;
    target.imgBattery = null;
    target.imgDetection = null;
    target.imgLocation = null;
  }
}
