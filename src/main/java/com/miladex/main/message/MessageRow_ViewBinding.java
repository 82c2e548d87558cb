/*
 * Connects MessageRow's text and icon fields to the views with the matching ids in source, failing
 * if one is absent or of another type; unbind nulls them and may be called only once.
 */
package com.miladex.main.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageRow_ViewBinding implements Unbinder {
  private MessageRow target;

  public MessageRow_ViewBinding(MessageRow target, View source) {
    this.target = target;

    target.textL1 = Utils.findRequiredViewAsType(source, R.id.text_l1, "field 'textL1'", TextView.class);
    target.textR1 = Utils.findRequiredViewAsType(source, R.id.text_r1, "field 'textR1'", TextView.class);
    target.textBottom = Utils.findRequiredViewAsType(source, R.id.text_bottom, "field 'textBottom'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageRow target = this.target;
    // Clearing target first makes any later unbind throw rather than null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textL1 = null;
    target.textR1 = null;
    target.textBottom = null;
    target.icon = null;
  }
}
