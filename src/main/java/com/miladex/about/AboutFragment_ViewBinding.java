/*
 * Connects AboutFragment's view fields to the views under a given root and sends clicks on the
 * terms, privacy and update items to the fragment's handlers; unbind undoes all of it. Each
 * required lookup throws when the id is absent or the view has the wrong type, naming the field in
 * its message. The three clickable views are also kept here because unbind needs them to remove
 * the listeners.
 */
package com.miladex.about;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miladex.view.MeListItem;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View termsOfServiceView;

  private View privacyPolicyView;

  private View checkUpdatesView;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // Views that only need a field use the typed lookup; clickable ones are found first, then
    // cast, then given a listener.
    target._logo = Utils.findRequiredViewAsType(source, R.id.logo, "field '_logo'", ImageView.class);
    target._versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field '_versionTv'", TextView.class);
    target._infoTv = Utils.findRequiredViewAsType(source, R.id.info_tv, "field '_infoTv'", TextView.class);
    target._itemsGroup = Utils.findRequiredViewAsType(source, R.id.items_group, "field '_itemsGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.terms_of_service, "field '_termsOfServiceView' and method 'serviceClicked'");
    target._termsOfServiceView = Utils.castView(view, R.id.terms_of_service, "field '_termsOfServiceView'", MeListItem.class);
    termsOfServiceView = view;
    // DebouncingOnClickListener suppresses a rapid second click, so a double tap does not open the
    // page or start the check twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.serviceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_poilcy, "field '_privacyView' and method 'policyClicked'");
    target._privacyView = Utils.castView(view, R.id.privacy_poilcy, "field '_privacyView'", MeListItem.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.policyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_updates, "field '_checkUpdatesView' and method 'checkUpdatesClicked'");
    target._checkUpdatesView = Utils.castView(view, R.id.check_updates, "field '_checkUpdatesView'", MeListItem.class);
    checkUpdatesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUpdatesClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of touching views that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._logo = null;
    target._versionTv = null;
    target._infoTv = null;
    target._itemsGroup = null;
    target._termsOfServiceView = null;
    target._privacyView = null;
    target._checkUpdatesView = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // holds the fragment.
    termsOfServiceView.setOnClickListener(null);
    termsOfServiceView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    checkUpdatesView.setOnClickListener(null);
    checkUpdatesView = null;
  }
}
