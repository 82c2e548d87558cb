/*
 * Drop-down selector that sets the left-aligned message item as its selected-item layout before
 * the base class builds its layout.
 */
package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;

import app.cybrook.trackview.R;

public class LeftDropDownSelector extends DropDownSelector {
    public LeftDropDownSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initLayout() {
        selectedLayoutRes = R.layout.view_message_left_dropdown_item;
        super.initLayout();
    }
}
