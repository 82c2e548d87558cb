package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import app.navigation.ViewUtils;

/**
 * Row with an icon, a description and a trailing arrow, inflated from view_about_item.
 */
public class AboutItem extends FrameLayout {

    private ImageView iconView;
    private ImageView arrowView;
    private TextView descView;
    private View dividerView;

    public AboutItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The lookups must follow inflate, since the children exist only after the layout is inflated
     * into this view.
     */
    protected void initViews() {
        setBackgroundResource(R.drawable.ab_selectable_background);
        inflate(getContext(), R.layout.view_about_item, this);
        iconView = (ImageView) findViewById(R.id.icon);
        arrowView = (ImageView) findViewById(R.id.arrow);
        descView = (TextView) findViewById(R.id.desc);
        dividerView = findViewById(R.id.divider);
    }

    /**
     * The margin is given in dp and converted to pixels. The cast assumes the arrow's layout
     * params are MarginLayoutParams.
     */
    public void setArrowMarginRight(int margin) {
        ((MarginLayoutParams) arrowView.getLayoutParams()).rightMargin = ViewUtils.dpToPx(getContext(), margin);
    }

    public void setIcon(int id) {
        iconView.setImageResource(id);
    }

    /**
     * The margin is taken in dp like the arrow margin.
     */
    public void setIconMarginLeft(int margin) {
        ((MarginLayoutParams) iconView.getLayoutParams()).leftMargin = ViewUtils.dpToPx(getContext(), margin);
    }

    public void setText(String text) {
        descView.setText(text);
    }

    public void setText(int id) {
        descView.setText(id);
    }
}
