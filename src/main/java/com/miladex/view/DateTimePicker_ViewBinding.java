/*
 * Looks up both picker views in the source view and assigns them to the target's fields, throwing
 * if either is missing or has the wrong type. unbind clears the fields and may run only once.
 */
package com.miladex.view;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DateTimePicker_ViewBinding implements Unbinder {
    private DateTimePicker target;

    public DateTimePicker_ViewBinding(DateTimePicker target, View source) {
        this.target = target;

        target._datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field '_datePicker'", DatePicker.class);
        target._timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field '_timePicker'", TimePicker.class);
    }

    @Override
    public void unbind() {
        DateTimePicker target = this.target;
        // target is nulled on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._datePicker = null;
        target._timePicker = null;
    }
}
