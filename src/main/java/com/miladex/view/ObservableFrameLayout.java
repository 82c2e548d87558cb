/*
 * Frame layout that calls an optional listener after each layout pass, once its children are
 * positioned, so callers can read final sizes.
 */
package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ObservableFrameLayout extends FrameLayout {
    private OnLayoutListener listener;

    public ObservableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires on every onLayout call, whether or not bounds changed, so the listener may run
        // many times.
        if (listener != null) listener.onLayoutDone();
    }

    public interface OnLayoutListener {
        void onLayoutDone();
    }
}
