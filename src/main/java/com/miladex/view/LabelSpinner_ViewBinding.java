/*
 * Assigns the spinner found in the source view to the target's field, failing if it is absent or
 * not a Spinner. unbind nulls the field and throws if called twice.
 */
package com.miladex.view;

import android.view.View;
import android.widget.Spinner;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LabelSpinner_ViewBinding implements Unbinder {
    private LabelSpinner target;

    public LabelSpinner_ViewBinding(LabelSpinner target, View source) {
        this.target = target;

        target._spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field '_spinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        LabelSpinner target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._spinner = null;
    }
}
