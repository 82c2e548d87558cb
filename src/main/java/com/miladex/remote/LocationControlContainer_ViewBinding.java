/*
 * Fills each of LocationControlContainer's ten view fields from the source view by id, checking
 * each view's class, and clears them again on unbind. No listeners are attached, so unbind only
 * nulls the fields. A missing id or a view of the wrong class fails while the binding is made, and
 * the failing field's name appears in the message.
 */
package com.miladex.remote;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class LocationControlContainer_ViewBinding implements Unbinder {
  private LocationControlContainer target;

  public LocationControlContainer_ViewBinding(LocationControlContainer target, View source) {
    this.target = target;

    target._control = Utils.findRequiredViewAsType(source, R.id.control, "field '_control'", LinearLayout.class);
    // All of these ids must match the layout.
    target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
    target._switch = Utils.findRequiredViewAsType(source, R.id.toggle, "field '_switch'", SwitchButton.class);
    target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'", ProgressBar.class);
    target._timeToggle = Utils.findRequiredViewAsType(source, R.id.time_toggle, "field '_timeToggle'", ImageView.class);
    target._timeCtl = Utils.findRequiredViewAsType(source, R.id.time_control, "field '_timeCtl'", LinearLayout.class);
    // These four ids must resolve to the custom TimeSettingContainer and TimeShowContainer
    // classes, so the layout has to declare those classes at start_time, end_time, start_show and
    // end_show.
    target._startCtn = Utils.findRequiredViewAsType(source, R.id.start_time, "field '_startCtn'", TimeSettingContainer.class);
    target._endCtn = Utils.findRequiredViewAsType(source, R.id.end_time, "field '_endCtn'", TimeSettingContainer.class);
    target._startShow = Utils.findRequiredViewAsType(source, R.id.start_show, "field '_startShow'", TimeShowContainer.class);
    target._endShow = Utils.findRequiredViewAsType(source, R.id.end_show, "field '_endShow'", TimeShowContainer.class);
  }

  @Override
  public void unbind() {
    LocationControlContainer target = this.target;
    // The target reference is cleared before the fields, so unbind works once and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._control = null;
    target._title = null;
    target._switch = null;
    target._loading = null;
    target._timeToggle = null;
    target._timeCtl = null;
    target._startCtn = null;
    target._endCtn = null;
    target._startShow = null;
    target._endShow = null;
  }
}
