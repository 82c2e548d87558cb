/*
 * Inflates the auto reset dialog content into itself and binds its single checkbox, whose checked
 * state callers read through isNotShowChecked.
 */
package com.miladex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Auto reset dialog content.
 *
 */
public class AutoResetView extends LinearLayout {
    @BindView(R.id.not_show_cb)
    CheckBox _notShowCb;

    public AutoResetView(Context context) {
        this(context, null);
    }

    public AutoResetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.dialog_auto_reset, this);

        // Binding must follow inflation; before it _notShowCb is null and isNotShowChecked would
        // fail.
        ButterKnife.bind(this);
    }

    public boolean isNotShowChecked() {
        return _notShowCb.isChecked();
    }
}
