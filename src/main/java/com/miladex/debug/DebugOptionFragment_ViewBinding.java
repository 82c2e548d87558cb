/*
 * Butter Knife binding for DebugOptionFragment. It looks up the view with id recyclerView in the
 * source view as a RecyclerView, and the lookup throws if the layout has no such view.
 */
package com.miladex.debug;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DebugOptionFragment_ViewBinding implements Unbinder {
    public DebugOptionFragment_ViewBinding(DebugOptionFragment target, View source) {
        RecyclerView recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field '_recyclerView'", RecyclerView.class);
        // The fragment declares no field to receive this view.
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
