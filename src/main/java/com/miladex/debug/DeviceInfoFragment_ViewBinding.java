/*
 * Butter Knife binding for DeviceInfoFragment. It looks up the view with id info_tv in the source
 * view as a TextView, and the lookup fails with an exception when the layout lacks it.
 */
package com.miladex.debug;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceInfoFragment_ViewBinding implements Unbinder {
    public DeviceInfoFragment_ViewBinding(DeviceInfoFragment target, View source) {
        TextView infoTv = Utils.findRequiredViewAsType(source, R.id.info_tv, "field '_infoTv'", TextView.class);
        // The fragment declares no field to receive this view.
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
