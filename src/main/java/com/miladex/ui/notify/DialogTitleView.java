/*
 * Inflates a dialog header layout into this frame and exposes its title text and button row so
 * callers can restyle them. setMode switches between a compact style and a full-size style. Every
 * constructor path ends in the three-argument constructor, which inflates before any setter can
 * run.
 */
package com.miladex.ui.notify;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

public class DialogTitleView extends FrameLayout {
    public TextView titleView;
    public LinearLayout buttonWell;

    public DialogTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_dialog_header, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        buttonWell = (LinearLayout) findViewById(R.id.button_well);
    }

    /**
     * Mode 1 is compact: it empties and hides the button row, halves the padding with integer
     * division (25px becomes 12px) and uses 16dp text. Any other value uses 22dp text. Switching
     * back does not restore the removed buttons or their visibility.
     */
    public void setMode(int mode) {
        Resources r = getContext().getResources();
        int padding = (int) r.getDimension(R.dimen.global_dialog_padding);

        if (mode == 1) {
            buttonWell.removeAllViews();
            buttonWell.setVisibility(GONE);
            padding /= 2;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }

        titleView.setPadding(padding, padding, padding, padding);
    }

    public DialogTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
