/*
 * Settings-style row that inflates an item layout containing an icon, title, sub-text, sub-icon,
 * arrow, badge, divider, switch and progress bar. It exposes methods to show, hide, size and fill
 * each of these parts. Binding happens in init during construction, and every other method relies
 * on those bound fields. Showing the loading indicator hides the sub-icon and the switch. The
 * switch is tagged with the row's id so that a shared checked-change listener can tell rows apart.
 */
package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;

import app.navigation.ViewUtils;

public class MeListItem extends LinearLayout {

    @BindView(R.id.desc)
    TextView _descTv;
    @BindView(R.id.sub_desc)
    TextView _subDescView;
    @BindView(R.id.sub_icon)
    ImageView _subIconView;
    @BindView(R.id.arrow)
    ImageView _arrow;
    @BindView(R.id.badge)
    View _badge;
    @BindView(R.id.divider)
    View _divider;
    @BindView(R.id.root)
    View _rootView;
    @BindView(R.id.toggle)
    SwitchButton _switch;

    @BindView(R.id.loading_pb)
    ProgressBar _loading;
    @BindView(R.id.icon)
    ImageView _iconIv;

    public MeListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void hideArrow() {
        ViewUtils.setVisible(_arrow, false);
    }

    public void hideSubIcon() {
        ViewUtils.setVisible(_subIconView, false);
    }

    public void hideSwitch() {
        ViewUtils.setVisible(_switch, false);
    }

    protected void init() {
        setBackgroundResource(R.drawable.ab_selectable_background);
        inflate(getContext(), R.layout.view_me_item, this);
        ButterKnife.bind(this);
        // The XML id is already applied by the View constructor here. The tag is that Integer id,
        // or View.NO_ID (-1) when the row has none.
        _switch.setTag(getId());
    }

    /**
     * Toggles the switch and fires its checked-change listener just as a tap would.
     */
    public void performSwitchClick() {
        _switch.performClick();
    }

    /**
     * Sizes are in dp, so 24dp at density 2.0 becomes 48px. The params are edited in place rather
     * than passed to setLayoutParams.
     */
    public void setIconSize(int widthDp, int heightDp) {
        _iconIv.getLayoutParams().width = ViewUtils.dpToPx(getContext(), widthDp);
        _iconIv.getLayoutParams().height = ViewUtils.dpToPx(getContext(), heightDp);
    }

    /**
     * Takes pixels, unlike setIconSize. The cast throws ClassCastException unless the sub-icon
     * sits in a LinearLayout.
     */
    public void setSubIconSize(int width, int height) {
        ViewGroup.LayoutParams lp = _subIconView.getLayoutParams();
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
        llp.height = height;
        llp.width = width;
        _subIconView.setLayoutParams(llp);
    }

    public View getIcon() {
        return _iconIv;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean getSwitchIsVisible() {
        return _switch.getVisibility() == VISIBLE;
    }

    /**
     * Puts both dimensions back to wrap_content, undoing setSubIconSize.
     */
    public void resetSubIconSize() {
        ViewGroup.LayoutParams lp = _subIconView.getLayoutParams();
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
        llp.height = LayoutParams.WRAP_CONTENT;
        llp.width = LayoutParams.WRAP_CONTENT;
        _subIconView.setLayoutParams(llp);
    }

    public void showArrow() {
        ViewUtils.setVisible(_arrow, true);
    }

    public void showBadge() {
        ViewUtils.setVisible(_badge, true);
    }

    public void showDivider() {
        ViewUtils.setVisible(_divider, true);
    }

    public void showSubIcon() {
        ViewUtils.setVisible(_subIconView, true);
    }

    public void showSwitch() {
        ViewUtils.setVisible(_switch, true);
    }

    public void setDividerMargin(int marginDp) {
        // The cast requires the divider to sit in a RelativeLayout. The same dp margin goes on the
        // left and right, and zero on the top and bottom.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _divider.getLayoutParams();
        lp.setMargins(ViewUtils.dpToPx(getContext(), marginDp), 0, ViewUtils.dpToPx(getContext(), marginDp), 0);
    }

    public void setIcon(int resId) {
        _iconIv.setImageResource(resId);
    }

    /**
     * Showing the loader also hides the sub-icon and switch; hiding it does not bring them back.
     */
    public void setLoadingVis(boolean vis) {
        ViewUtils.setVisible(_loading, vis);
        if (vis) {
            ViewUtils.setVisible(_subIconView ,false);
            ViewUtils.setVisible(_switch ,false);
        }
    }

    public void setSubIcon(int resId) {
        _subIconView.setImageResource(resId);
    }

    public void setSubText(String text) {
        // Setting text also makes the sub-text visible, so callers need no separate show call.
        _subDescView.setText(text);
        ViewUtils.setVisible(_subDescView, true);
    }

    public void setSubText(int resId) {
        _subDescView.setText(resId);
        ViewUtils.setVisible(_subDescView, true);
    }

    public void setSwitchClickable(boolean clickable) {
        _switch.setClickable(clickable);
    }

    public void setSwitchChecked(boolean isChecked) {
        // Sets the state without animation and without calling the checked-change listener, so
        // programmatic updates do not feed back into handlers.
        _switch.setCheckedImmediatelyNoEvent(isChecked);
    }

    public void setSwitchClicked(CompoundButton.OnCheckedChangeListener listener) {
        _switch.setOnCheckedChangeListener(listener);
    }

    public void setText(int resId) {
        _descTv.setText(resId);
    }

    /**
     * Vertical padding is converted from dp and applied to the inner root view. Horizontal padding
     * is copied from this row's own padding, not from the root view's padding.
     */
    public void setVerticalSpace(int paddingVertical) {
        int padding = ViewUtils.dpToPx(getContext(), paddingVertical);
        _rootView.setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    public MeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
