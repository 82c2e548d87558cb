/*
 * Adds the click binding for the sync text view on top of the parent's field bindings. The
 * constructor lets the parent bind its fields first, then attaches a debounced listener that calls
 * onCloudSyncClick. unbind clears its own target and listener before the parent clears the fields,
 * and throws if called twice.
 */
package com.miladex.storage;

import android.view.View;

import app.cybrook.trackview.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CloudFolderListBaseFragment_ViewBinding extends CloudFileListBaseFragment_ViewBinding {
  private CloudFolderListBaseFragment target;

  private View cloudSyncView;

  public CloudFolderListBaseFragment_ViewBinding(final CloudFolderListBaseFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // text_cloud_sync is also bound as a field by the parent; here the same view gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.text_cloud_sync, "method 'onCloudSyncClick'");
    cloudSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloudSyncClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listener stops later clicks from reaching the fragment after unbind.
    cloudSyncView.setOnClickListener(null);
    cloudSyncView = null;

    super.unbind();
  }
}
