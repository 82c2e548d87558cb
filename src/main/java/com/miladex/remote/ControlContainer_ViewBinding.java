/*
 * Connects a ControlContainer to the views under a source view. Each field is looked up by id and
 * checked against its class, and the control row gets a click listener that calls onRowClicked.
 * unbind undoes this once, clearing the fields and removing the listener, and a second call
 * throws.
 */
package com.miladex.remote;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class ControlContainer_ViewBinding implements Unbinder {
  private ControlContainer target;

  private View controlView;

  public ControlContainer_ViewBinding(final ControlContainer target, View source) {
    this.target = target;

    View view;
    target._iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field '_iconIv'", ImageView.class);
    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._switch = Utils.findRequiredViewAsType(source, R.id.toggle, "field '_switch'", SwitchButton.class);
    target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'", ProgressBar.class);
    target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
    // The message names the method rather than a field, so a missing control id is reported
    // against onRowClicked.
    view = Utils.findRequiredView(source, R.id.control, "method 'onRowClicked'");
    controlView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap does not flip the
    // switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ControlContainer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._iconIv = null;
    target._title = null;
    target._switch = null;
    target._loading = null;
    target._divider = null;

    // The listener is removed from the saved view because the target's own references are already
    // cleared.
    controlView.setOnClickListener(null);
    controlView = null;
  }
}
