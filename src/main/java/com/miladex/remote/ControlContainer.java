/*
 * Builds one settings row from an inflated layout: an icon, a title, a toggle switch, a loading
 * spinner and a divider, stacked vertically and bound with ButterKnife. While a change is pending,
 * callers show the spinner, which hides the switch. They then call setSwitchChecked, which shows
 * the switch with its new state and hides the spinner, so the two take turns in the same spot. A
 * tap anywhere on the control row is passed to the switch while it is visible.
 */
package com.miladex.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.miladex.base.DeviceFeatures;

import app.navigation.ViewUtils;

public class ControlContainer extends LinearLayout {

    @BindView(R.id.title) TextView _title;
    @BindView(R.id.icon) ImageView _iconIv;
    @BindView(R.id.toggle) SwitchButton _switch;
    @BindView(R.id.loading_pb) ProgressBar _loading;
    @BindView(R.id.divider) View _divider;

    public ControlContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // On extra-large TV screens the rounded-corner background is left off.
        if (!DeviceFeatures.isTvXLarge()) {
            setBackgroundResource(R.drawable.bg_corner_sm);
        }

        // Inflating with attachToRoot true adds the layout's children to this view, so bind must
        // run after it or the @BindView lookups would find nothing.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_control_container, this, true);
        ButterKnife.bind(this);

        // Tag the switch with this container's id
        _switch.setTag(getId());
    }

    public boolean getSwitchChecked() {
        return _switch.isChecked();
    }

    @OnClick(R.id.control)
    public void onRowClicked() {
        // A hidden switch ignores row taps, so while the spinner is up a pending change cannot be
        // toggled again.
        if (_switch.getVisibility() == View.VISIBLE) {
            _switch.performClick();
        }
    }

    public void setLeftDrawable(int resId) {
        _iconIv.setImageResource(resId);
    }

    public void setLoadingVis(boolean vis) {
        ViewUtils.setVisible(_loading, vis);

        // Showing the spinner also hides the switch, but hiding it leaves the switch hidden, so
        // setSwitchChecked shows the switch itself.
        if (vis) {
            ViewUtils.setVisible(_switch, false);
        }
    }

    public void setSwitchChecked(boolean checked) {
        setSwitchVis(true);
        // Sets the state without calling the listener from setSwitchClicked, so pushing a known
        // state into the row is not reported as a user change.
        _switch.setCheckedImmediatelyNoEvent(checked);
        setLoadingVis(false);
    }

    public void setSwitchClicked(CompoundButton.OnCheckedChangeListener listener) {
        _switch.setOnCheckedChangeListener(listener);
    }

    public void setSwitchVis(boolean vis) {
        ViewUtils.setVisible(_switch, vis);
    }

    public void setTitle(int resId) {
        _title.setText(resId);
    }

    public void setVerticalSpace(int dp) {
        // Sets the same value on top and bottom padding and keeps left and right, converted to
        // pixels for setPadding.
        int px = ViewUtils.dpToPx(getContext(), dp);
        setPadding(getPaddingLeft(), px, getPaddingRight(), px);
    }

}
