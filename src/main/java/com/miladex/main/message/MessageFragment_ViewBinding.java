/*
 * Connects MessageFragment's four view fields to the views with the matching ids in source,
 * failing if any is absent or of another type, and unbind sets them back to null.
 */
package com.miladex.main.message;

import android.view.View;
import android.widget.ListView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miladex.ui.EmptyView;
import com.miladex.view.LeftDropDownSelector;
import com.miladex.view.RightDropDownSelector;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target._listVw = Utils.findRequiredViewAsType(source, R.id.listview, "field '_listVw'", ListView.class);
    target._typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_selector, "field '_typeSpinner'", LeftDropDownSelector.class);
    target._deviceSpinner = Utils.findRequiredViewAsType(source, R.id.device_selector, "field '_deviceSpinner'", RightDropDownSelector.class);
    target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, which its event handlers and tasks test
    // before touching the list.
    target._listVw = null;
    target._typeSpinner = null;
    target._deviceSpinner = null;
    target._emptyVw = null;
  }
}
