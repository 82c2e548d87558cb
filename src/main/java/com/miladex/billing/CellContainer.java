/*
 * Table cell that inflates view_table_cell into itself and binds a checkmark, a text label and a
 * selection overlay. setChecked switches the background between pink and the selectable drawable.
 * It toggles the overlay only while showOverlayWhenChecked is on, so that flag must be set before
 * setChecked for the overlay to follow. showCheckmark and hideText change which of the checkmark
 * and the text is visible.
 */
package com.miladex.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.navigation.ViewUtils;

public class CellContainer extends FrameLayout {
    @BindView(R.id.check_iv)
    ImageView _checkIv;

    @BindView(R.id.text)
    TextView _text;

    @BindView(R.id.overlay_selected)
    View _overlay;

    boolean checked;
    boolean showOverlayWhenChecked;

    public CellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children are added to this FrameLayout before
        // ButterKnife.bind looks them up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.view_table_cell, this, true);

        ButterKnife.bind(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void showCheckmark() {
        ViewUtils.setVisible(_checkIv, true);
        ViewUtils.setVisible(_text, false);
    }

    public void hideText() {
        ViewUtils.setVisible(_text, false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setBackgroundResource(R.color.pink);
            if (showOverlayWhenChecked) {
                ViewUtils.setVisible(_overlay, true);
            }
        } else {
            setBackgroundResource(R.drawable.ab_selectable_background);
            // With the flag off, the overlay keeps whatever visibility it had, even when
            // unchecking.
            if (showOverlayWhenChecked) {
                ViewUtils.setVisible(_overlay, false);
            }
        }
    }

    public void setShowOverlayWhenChecked(boolean showOverlayWhenChecked) {
        this.showOverlayWhenChecked = showOverlayWhenChecked;
    }

    public void setText(String text) {
        _text.setText(text);
    }
}
