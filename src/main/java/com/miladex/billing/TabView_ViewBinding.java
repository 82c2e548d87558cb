/*
 * Binds the _text and _image fields of TabView to the text and image views under source, failing
 * on a missing id or a wrong type. unbind clears both fields, and a second call throws because
 * target is already null.
 */
package com.miladex.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TabView_ViewBinding implements Unbinder {
  private TabView target;

  public TabView_ViewBinding(TabView target, View source) {
    this.target = target;

    target._text = Utils.findRequiredViewAsType(source, R.id.text, "field '_text'", TextView.class);
    target._image = Utils.findRequiredViewAsType(source, app.cybrook.trackview.R.id.image, "field '_image'", ImageView.class);
  }

  @Override
  public void unbind() {
    TabView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._text = null;
    target._image = null;
  }
}
