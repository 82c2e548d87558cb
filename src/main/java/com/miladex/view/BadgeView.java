/*
 * Frame layout that inflates the badge layout into itself when constructed and then runs
 * ButterKnife binding. It adds no other state or behaviour.
 */
package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import butterknife.ButterKnife;

public class BadgeView extends FrameLayout {
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initViews() {
        inflate(getContext(), R.layout.view_badge, this);
        ButterKnife.bind(this);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
