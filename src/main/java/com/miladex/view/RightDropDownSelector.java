package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cybrook.trackview.R;

/** The selector on the right of the Messages tab (devices). */
public class RightDropDownSelector extends DropDownSelector {
    public RightDropDownSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initLayout() {
        selectedLayoutRes = R.layout.view_message_right_dropdown_item;
        super.initLayout();
    }
}
