/*
 * Concrete bottom bar that only supplies the layout the base class inflates. Both constructors
 * defer to the base, which builds and wires the buttons.
 */
package com.miladex.call.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cybrook.trackview.R;

/**
 * The bottom bar of the call screens (CallActivity, VideoCallActivity).
 */
public class CallBottomBar extends BaseCallBottomBar {
    public CallBottomBar(Context context) {
        super(context);
    }

    public CallBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_call_bottom_bar;
    }
}
