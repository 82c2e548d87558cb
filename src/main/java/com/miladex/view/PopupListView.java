package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.navigation.ViewUtils;

/**
 * List whose height is capped for use inside a popup.
 */
public class PopupListView extends ListView {

    public PopupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through, while height is at most 300dp whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(getContext(), 300), MeasureSpec.AT_MOST));
    }
}
