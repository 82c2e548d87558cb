package com.miladex.main.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.miladex.base.TrackViewApp;

import app.navigation.Navigator;
import app.navigation.ViewUtils;

/**
 * A settings row: title, optional subtitle and a switch, with an optional plan (buy) icon and a
 * divider below. The switch carries the row's id as its tag, so one listener can serve many rows.
 * setChecked only shows a value; it never fires the listener.
 */
public class CheckedTextRow extends LinearLayout {
    ImageView _iconIv;
    LinearLayout _checkedBoxRow;
    LinearLayout _titleArea;
    TextView _titleTv;
    TextView _subtitleTv;
    SwitchButton _checkBox;
    ImageView _planIcon;
    ImageView _notSupportBt;
    ImageView _editBtn;
    View _divider;
    ProgressBar _loading;

    public CheckedTextRow(Context context) {
        this(context, null);
    }

    public CheckedTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_checked_text_row, this);
        ButterKnife.bind(this);
        _checkBox.setTag(getId());
    }

    public void setTitle(int res) {
        _titleTv.setText(res);
    }

    public void setTitle(String title) {
        _titleTv.setText(title);
    }

    public void setSubtitle(int res) {
        _subtitleTv.setText(res);
        ViewUtils.setVisible(_subtitleTv, true);
    }

    public void setSubtitle(String subtitle) {
        _subtitleTv.setText(subtitle);
        ViewUtils.setVisible(_subtitleTv, true);
    }

    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        _checkBox.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        _checkBox.setCheckedImmediatelyNoEvent(checked);
    }

    public boolean isSwitchOn() {
        return _checkBox.isChecked();
    }

    public void setDividerVis(boolean visible) {
        ViewUtils.setVisible(_divider, visible);
    }

    public void setRowBackgroundColor(int color) {
        _checkedBoxRow.setBackgroundColor(color);
    }

    public void setBuyButtonVis(boolean visible) {
        ViewUtils.setVisible(_planIcon, visible);
    }

    public void setPlanIcon(int res) {
        _planIcon.setImageResource(res);
    }

    /** A tap on the row flips the switch, which reports to the switch listener like a tap on it. */
    public void onRowClicked(View view) {
        _checkBox.performClick();
    }

    /** The plan icon is the row's buy button. */
    void onBuyClicked(View view) {
        Navigator.openSubscription(getContext(), 1);
    }

    void onNotSupportClicked() {
        TrackViewApp.showErrorToast(R.string.feature_not_supported);
    }
}
