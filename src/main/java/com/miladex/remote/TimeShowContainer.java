/*
 * A read-only counterpart of TimeSettingContainer: a description and a time text in the same
 * "MM/dd/yyyy HH:mm" pattern, with no picker and no way to read the time back. The three-argument
 * constructor takes a default style, and the two-argument form passes 0.
 */
package com.miladex.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeShowContainer extends LinearLayout {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    @BindView(R.id.desc) TextView _descTv;
    @BindView(R.id.time) TextView _timeTv;

    public TimeShowContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeShowContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.bg_corner_sm);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_show, this, true);
        ButterKnife.bind(this);
    }

    public void setDesc(int resId) {
        _descTv.setText(resId);
    }

    public void setDesc(String desc) {
        _descTv.setText(desc);
    }

    public void setTime(Date date) {
        // Uses the same pattern as TimeSettingContainer, so a given Date reads the same in the
        // editor and in this display.
        String dateStr = dateFormat.format(date);
        _timeTv.setText(dateStr);
    }

    public void setTime(String date) {
        _timeTv.setText(date);
    }
}
