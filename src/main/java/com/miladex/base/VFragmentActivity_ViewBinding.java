package com.miladex.base;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.cybrook.trackview.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the base screen's optional toolbar; the screens' own bindings extend this one.
 */
public class VFragmentActivity_ViewBinding implements Unbinder {
    private VFragmentActivity target;

    public VFragmentActivity_ViewBinding(VFragmentActivity target, View source) {
        this.target = target;
        target._toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
        target._toolbarUser = Utils.findOptionalViewAsType(source, R.id.toolbar_user, "field '_toolbarUser'", TextView.class);
    }

    @Override
    public void unbind() {
        VFragmentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target._toolbar = null;
        target._toolbarUser = null;
    }
}
