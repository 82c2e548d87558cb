/*
 * Passes process lifecycle events to AppOpenManager; only ON_START is forwarded, to onStart, and
 * onAny passes are ignored.
 */
package com.miladex.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** Forwards the ON_START lifecycle event to {@link AppOpenManager}. */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager owner;

  AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) return;
    if (event == Lifecycle.Event.ON_START) {
      // With a logger, onStart runs only if the logger approves the call.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        owner.onStart();
      }
    }
  }
}
