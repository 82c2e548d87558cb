/*
 * Binds DialogSimpleView's title and text views by id and nulls both on unbind; the target is
 * cleared first, so a second unbind throws IllegalStateException.
 */
package com.miladex.ui;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DialogSimpleView_ViewBinding implements Unbinder {
  private DialogSimpleView target;

  public DialogSimpleView_ViewBinding(DialogSimpleView target, View source) {
    this.target = target;

    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._text = Utils.findRequiredViewAsType(source, R.id.text, "field '_text'", TextView.class);
  }

  @Override
  public void unbind() {
    DialogSimpleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._title = null;
    target._text = null;
  }
}
