package com.miladex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws its text through its own StaticLayout, centred across the full view width.
 */
public class CenterTextView extends TextView {
    private StaticLayout layout;
    private TextPaint textPaint;

    public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateLayout() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());

        layout = new StaticLayout(getText(), textPaint, getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own drawing is replaced entirely by this layout, rebuilt so that it shows the
        // current text and colour.
        updateLayout();
        layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // StaticLayout fixes its wrap width when built, so it is rebuilt whenever the width
        // changes.
        updateLayout();

    }
}
