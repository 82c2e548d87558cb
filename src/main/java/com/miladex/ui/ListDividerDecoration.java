/*
 * RecyclerView drives two passes: getItemOffsets reserves the gap after each item, and onDraw
 * paints a line centred in that gap. Any orientation value other than RecyclerView.VERTICAL is
 * handled as horizontal.
 */
package com.miladex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given size between the items of a list (after each item but the last), with a thin
 * line across its middle.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public ListDividerDecoration(int orientation, int size) {
        this.orientation = orientation;
        this.size = size;
        // An ARGB colour: black at about 12% alpha (0x1F of 0xFF).
        paint.setColor(0x1F000000);
        paint.setStrokeWidth(1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view with no adapter position gets no gap, and neither does the last item. With 5
        // items, positions 0 to 3 get size and position 4 gets nothing.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last attached child. The child's bottom does not include the offset, so
        // the gap starts there and y is its middle: size 8 and bottom 100 put the line at 104.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                float y = child.getBottom() + size / 2f;
                c.drawLine(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y, paint);
            } else {
                float x = child.getRight() + size / 2f;
                c.drawLine(x, parent.getPaddingTop(), x, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
