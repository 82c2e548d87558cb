package com.miladex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Sizes itself to the largest box of aspectRatio (width over height) that fits inside the incoming
 * width and height.
 */
public class FixedRatioLayout extends FrameLayout {

    private float aspectRatio = 4f / 3;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original specs; only this view's own size is replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float ratio = aspectRatio;

        float specWidth = MeasureSpec.getSize(widthMeasureSpec) ;

        float specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A spec of 800x400 gives 2 >= 1.33, so height stays 400 and width becomes 533.
        if(specWidth / specHeight >= ratio) {
            measuredHeight = (int)specHeight;
            measuredWidth = (int)(specHeight * ratio) ;
        } else {
            measuredWidth = (int)specWidth;
            measuredHeight = (int)(specWidth / ratio) ;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
