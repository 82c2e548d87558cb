/*
 * Draws one step indicator as an image plus a text label and switches between two looks by an
 * integer state. setState stores the state and repaints at once through updateAppearance. Only
 * state 1 gets the larger text, blue color and big blue circle; any other value, including the
 * initial 0, gets the normal gray look.
 */
package com.miladex.billing;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.TrackViewApp;

public class TabView extends LinearLayout {
    @BindView(R.id.text)
    TextView _text;
    @BindView(R.id.image)
    ImageView _image;

    private int state = 0;

    private void updateAppearance() {
        int resImage;
        int resColor;
        int resInt;
        if (state == 1) {
            resInt = R.integer.text_lg;
            resColor = R.color.ui_bg_blue;
            resImage = R.drawable.circle_big_blue;
        } else {
            resInt = R.integer.text_normal;
            resColor = R.color.text_light;
            resImage = R.drawable.circle_small_gray;
        }

        _image.setImageResource(resImage);
        _text.setTextColor(TrackViewApp.getAppResources().getColor(resColor));
        // The integer resource is passed to setTextSize, which reads it in scaled pixels.
        _text.setTextSize(TrackViewApp.getAppResources().getInteger(resInt));
    }

    /**
     * _text and _image must already be bound, because updateAppearance uses both.
     */
    public void setState(int state) {
        this.state = state;
        updateAppearance();
    }

    public void setText(int resID) {
        _text.setText(resID);
    }

    protected TabView() {
        super(null);
    }
}
