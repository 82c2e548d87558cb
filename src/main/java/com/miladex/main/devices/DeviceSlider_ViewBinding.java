/*
 * Binds DeviceSlider's four buttons and its container from the inflated layout, and routes taps on
 * each button to DeviceSlider.onClick. It keeps references to the button views so that unbind can
 * remove the click listeners as well as clear the fields.
 */
package com.miladex.main.devices;

import android.view.View;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceSlider_ViewBinding implements Unbinder {
  private DeviceSlider target;

  private View dualIvView;
  private View videoIvView;
  private View mapIvView;
  private View remoteIvView;

  public DeviceSlider_ViewBinding(final DeviceSlider target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dual_iv, "field 'dualIv' and method 'onClick'");
    target.dualIv = Utils.castView(view, R.id.dual_iv, "field 'dualIv'", ImageView.class);
    dualIvView = view;
    // The debouncing listener ignores further taps that come in quick succession, so a rapid
    // double tap does not start the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_iv, "field 'videoIv' and method 'onClick'");
    target.videoIv = Utils.castView(view, R.id.video_iv, "field 'videoIv'", ImageView.class);
    videoIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_iv, "field 'mapIv' and method 'onClick'");
    target.mapIv = Utils.castView(view, R.id.map_iv, "field 'mapIv'", ImageView.class);
    mapIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_iv, "field 'remoteIv' and method 'onClick'");
    target.remoteIv = Utils.castView(view, R.id.remote_iv, "field 'remoteIv'", ImageView.class);
    remoteIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The container gets no listener; only the slide animations move it.
    target._container = Utils.findRequiredView(source, R.id.container, "field '_container'");
  }

  @Override
  public void unbind() {
    DeviceSlider target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dualIv = null;
    target.videoIv = null;
    target.mapIv = null;
    target.remoteIv = null;
    target._container = null;

    // Removing the listeners releases the anonymous listeners, each of which holds a reference to
    // target.
    dualIvView.setOnClickListener(null);
    dualIvView = null;
    videoIvView.setOnClickListener(null);
    videoIvView = null;
    mapIvView.setOnClickListener(null);
    mapIvView = null;
    remoteIvView.setOnClickListener(null);
    remoteIvView = null;
  }
}
