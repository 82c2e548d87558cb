/*
 * Binds the preview bottom bar's five toggle buttons and its night-vision seek bar into fields of
 * a PreviewBottomBar, and routes each button's clicks to the matching handler on that bar. The
 * constructor does every lookup at once, so the bar's layout must contain all the referenced ids.
 * unbind reverses the work and may run only once per binding.
 */
package com.miladex.call.view;

import android.view.View;
import android.widget.SeekBar;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.ui.CheckableImageView;

public class PreviewBottomBar_ViewBinding implements Unbinder {
  private PreviewBottomBar target;

  /**
   * The five stored button views are kept so unbind can detach their click listeners; the seek bar
   * gets no listener, so it is not stored.
   */
  private View switchCameraView;

  private View flashView;

  private View nightVisionView;

  private View motionView;

  private View soundView;

  public PreviewBottomBar_ViewBinding(final PreviewBottomBar target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent, and this string names the
    // field and method in the message, so a missing button fails at bind time rather than on first
    // use.
    view = Utils.findRequiredView(source, R.id.switch_camera, "field '_switchBt' and method 'onSwitchCameraClick'");
    target._switchBt = Utils.castView(view, R.id.switch_camera, "field '_switchBt'", CheckableImageView.class);
    switchCameraView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_flash, "field '_flashBt' and method 'onFlashClick'");
    target._flashBt = Utils.castView(view, R.id.toggle_flash, "field '_flashBt'", CheckableImageView.class);
    flashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFlashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_nightvision, "field '_nightVisionBt' and method 'onNightVisionClick'");
    target._nightVisionBt = Utils.castView(view, R.id.toggle_nightvision, "field '_nightVisionBt'", CheckableImageView.class);
    nightVisionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNightVisionClick();
      }
    });
    // The seek bar is looked up and cast in one step because it needs no listener.
    target._nightVisionSb = Utils.findRequiredViewAsType(source, R.id.nightvision_sb, "field '_nightVisionSb'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.motion_detection, "field '_motionBt' and method 'onMotionClick'");
    target._motionBt = Utils.castView(view, R.id.motion_detection, "field '_motionBt'", CheckableImageView.class);
    motionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMotionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_detection, "field '_soundBt' and method 'onSoundClick'");
    target._soundBt = Utils.castView(view, R.id.sound_detection, "field '_soundBt'", CheckableImageView.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSoundClick();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewBottomBar target = this.target;
    // Clearing target first makes a second unbind throw instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._switchBt = null;
    target._flashBt = null;
    target._nightVisionBt = null;
    target._nightVisionSb = null;
    target._motionBt = null;
    target._soundBt = null;

    // Listeners are removed before the views are dropped, so the buttons no longer call into the
    // unbound bar.
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    flashView.setOnClickListener(null);
    flashView = null;
    nightVisionView.setOnClickListener(null);
    nightVisionView = null;
    motionView.setOnClickListener(null);
    motionView = null;
    soundView.setOnClickListener(null);
    soundView = null;
  }
}
