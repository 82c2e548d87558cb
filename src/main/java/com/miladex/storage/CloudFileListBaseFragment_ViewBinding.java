/*
 * Binds the five view fields of CloudFileListBaseFragment from an inflated view and later clears
 * them. The constructor looks each id up as a required view of the expected type. unbind nulls
 * those fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.miladex.storage;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miladex.ui.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class CloudFileListBaseFragment_ViewBinding implements Unbinder {
  private CloudFileListBaseFragment target;

  /**
   * Each lookup fails at once, naming the field, if source has no view with that id or the view
   * has another type.
   */
  public CloudFileListBaseFragment_ViewBinding(CloudFileListBaseFragment target, View source) {
    this.target = target;

    target._recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field '_recyclerView'", RecyclerView.class);
    target._multiBar = Utils.findRequiredViewAsType(source, R.id.multi_actionbar, "field '_multiBar'", MultiSelectionBar.class);
    target._cloudSyncView = Utils.findRequiredViewAsType(source, R.id.text_cloud_sync, "field '_cloudSyncView'", TextView.class);
    target._ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field '_ptrFrameLayout'", PtrClassicFrameLayout.class);
    target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
  }

  @Override
  public void unbind() {
    // Takes target into a local before nulling the field, so the fragment's views can still be
    // cleared through it.
    CloudFileListBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._recyclerView = null;
    target._multiBar = null;
    target._cloudSyncView = null;
    target._ptrFrameLayout = null;
    target._emptyVw = null;
  }
}
