/*
 * Wires ConnectivityActivity's two view fields to views found by id in the given source view,
 * requiring each view to exist and match its class, and clears them again on unbind.
 */
package com.miladex.main.me;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.ui.OptimizationMethodsView;
import com.miladex.ui.WhitelistStepView;

public class ConnectivityActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private ConnectivityActivity target;

  public ConnectivityActivity_ViewBinding(ConnectivityActivity target, View source) {
    super(target, source);

    this.target = target;

    target._optimizationView = Utils.findRequiredViewAsType(source, R.id.optimization, "field '_optimizationView'", OptimizationMethodsView.class);
    target._whitelistView = Utils.findRequiredViewAsType(source, R.id.whitelist_view, "field '_whitelistView'", WhitelistStepView.class);
  }

  @Override
  public void unbind() {
    ConnectivityActivity target = this.target;
    // A second unbind call fails fast: target is nulled on the first call, so this check throws
    // rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._optimizationView = null;
    target._whitelistView = null;

    super.unbind();
  }
}
