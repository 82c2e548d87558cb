package com.miladex.main.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import app.navigation.ViewUtils;

/**
 * A checkbox row built in code (contact-us details, unsubscribe reasons): a title, an optional
 * subtitle and a divider. A tap anywhere on the row toggles the box.
 */
public class CheckedBoxTextRow extends LinearLayout {
    private final LinearLayout row;
    private final CheckBox checkBox;
    private final TextView titleTv;
    private final TextView subtitleTv;
    private final View divider;

    public CheckedBoxTextRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_checked_box_text_row, this);
        row = findViewById(R.id.checkedbox_row);
        checkBox = findViewById(R.id.checkbox);
        titleTv = findViewById(R.id.title_tv);
        subtitleTv = findViewById(R.id.subtitle_tv);
        divider = findViewById(R.id.divider);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
    }

    public void setMinHeight(int px) {
        row.setMinimumHeight(px);
    }

    public void setVerticalPadding(int px) {
        row.setPadding(row.getPaddingLeft(), px, row.getPaddingRight(), px);
    }

    public void setSmallTitle(boolean small) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 16);
    }

    public void setTitle(int res) {
        titleTv.setText(res);
    }

    public void setSubtitle(int res) {
        subtitleTv.setText(res);
        ViewUtils.setVisible(subtitleTv, true);
    }

    public void check() {
        checkBox.setChecked(true);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setDividerVis(boolean visible) {
        ViewUtils.setVisible(divider, visible);
    }
}
