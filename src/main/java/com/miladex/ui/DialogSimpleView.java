/*
 * Inflates a title and a body text view into itself and fills each from a string resource id
 * through setTitle and setText.
 */
package com.miladex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import app.cybrook.trackview.R;

/**
 * Simple text dialog.
 *
 */
public class DialogSimpleView extends LinearLayout {
    @BindView(R.id.title)
    TextView _title;
    @BindView(R.id.text)
    TextView _text;

    public DialogSimpleView(Context context) {
        this(context, null);
    }

    public DialogSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.dialog_simple, this);

        // Must follow inflation so _title and _text exist before either setter runs.
        ButterKnife.bind(this);
    }

    public void setTitle(int resId) {
        _title.setText(resId);
    }

    public void setText(int resId) {
        _text.setText(resId);
    }
}
