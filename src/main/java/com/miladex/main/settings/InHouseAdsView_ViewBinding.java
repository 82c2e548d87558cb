/*
 * Binds InHouseAdsView to its layout; the constructor looks up the required ads_title child of
 * source as a TextView.
 */
package com.miladex.main.settings;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InHouseAdsView_ViewBinding implements Unbinder {
  public InHouseAdsView_ViewBinding(InHouseAdsView target, View source) {
    TextView title = Utils.findRequiredViewAsType(source, R.id.ads_title, "field '_title'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
