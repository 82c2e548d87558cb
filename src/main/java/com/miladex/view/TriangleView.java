/*
 * Draws a solid triangle whose base is the view's top edge and whose tip touches the middle of the
 * bottom edge; the color starts black, and setColor repaints it.
 */
package com.miladex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pointer of a tip bubble: a filled triangle pointing down, across the view's full width.
 */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The path is reused across draws, so it must be cleared first or the old triangle would
        // stay in it.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        // For a 20x10 view the points are (0,0), (20,0) and (10,10).
        path.lineTo(w / 2f, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
