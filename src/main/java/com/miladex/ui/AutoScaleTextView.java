package com.miladex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.cybrook.trackview.R;

/**
 * A TextView that shrinks its text size to fit the label on one measured line within the view
 * width.
 */
public class AutoScaleTextView extends TextView {
    /* Minimum text size for this text view */
    private float minTextSize = 0.0f;

    /* Maximum text size for this text view */
    private float maxTextSize = 0.0f;

    /* Paint used to measure the text */
    private Paint paint;

    /**
     * Creates a new text view with all the properties of a regular text view
     * but auto scales to fit the label text
     */

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        // Uses autoScaleTextViewStyle as the default style attribute.
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);

        // The minimum size falls back to 8 when the attribute is absent.
        minTextSize = array.getDimension(0, 8.0f);

        array.recycle();

        // The upper bound is the size in effect after the style and attributes are applied.
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
    }

    /**
     * Fits the text size to the view width with a binary search between the
     * minimum and maximum text size.
     *
     * @param text
     *            The text put into this view.
     * @param viewWidth
     *            The width of the text view.
     */
    private void autoScaleText(String text, int viewWidth) {
        // Before layout the width is 0, so the call returns and onSizeChanged scales later. Null
        // or empty text is left as is.
        if (viewWidth <= 0 || text == null || text.length() == 0) {
            return;
        }

        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();

        // Measure with the current text paint
        paint.set(getPaint());

        // Halves the range until it is 0.5 px or less. Starting from 8 and 24, the first probe is
        // 16. Each pass starts from the full range, so later text or widths can grow or shrink.
        float low = minTextSize;
        float high = maxTextSize;
        while (high - low > 0.5f) {
            float currTextSize = (high + low) / 2.0f;

            paint.setTextSize(currTextSize);
            float measureTextWidth = paint.measureText(text);

            // A width equal to the available space counts as too wide.
            if (measureTextWidth >= availableWidth)
                high = currTextSize;
            else
                low = currTextSize;
        }

        // Apply the best fitting text size
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after) {
        // Uses the current width, which is 0 before the first layout.
        autoScaleText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldwidth,
                                 final int oldheight) {
        // Rescales only when the width changes; height changes alone are ignored.
        if( width != oldwidth )
            autoScaleText(getText().toString(), width);
    }
}
