/*
 * Inflates one fixed layout into this frame and keeps its six child views. Each setContent or
 * setContentWithHint call sets the visibility of every child again, so it fully replaces what an
 * earlier call showed. hide only hides the frame, and the children keep their last state until the
 * next set.
 */
package com.miladex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

/**
 * What a list shows instead of its rows: a spinner while loading, or an icon, a title, a message
 * and an action button. A resource id of 0 leaves that part out. setContent also shows the view.
 */
public class EmptyView extends FrameLayout {
    ProgressBar loadingPb;
    ImageView iconIv;
    TextView titleTv;
    TextView messageTv;
    TextView hintTv;
    Button actionBt;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's children become children of this frame, and the
        // findViewById calls below depend on the layout holding these ids.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        loadingPb = findViewById(R.id.empty_loading);
        iconIv = findViewById(R.id.empty_icon);
        titleTv = findViewById(R.id.empty_title);
        messageTv = findViewById(R.id.empty_message);
        hintTv = findViewById(R.id.empty_hint);
        actionBt = findViewById(R.id.empty_action);
    }

    public void setContent(boolean loading, int iconRes, int titleRes, int messageRes, int actionRes, View.OnClickListener actionListener) {
        setContentWithHint(false, loading, iconRes, titleRes, messageRes, actionRes, actionListener);
    }

    /** hint adds the first-time hint under the message. */
    public void setContentWithHint(boolean hint, boolean loading, int iconRes, int titleRes, int messageRes, int actionRes, View.OnClickListener actionListener) {
        loadingPb.setVisibility(loading ? VISIBLE : GONE);
        // With 0 the old drawable stays in place, but the next line hides the view, so it is never
        // shown.
        if (iconRes != 0) {
            iconIv.setImageResource(iconRes);
        }
        // The icon is hidden while loading even when one is given: loading true with a nonzero
        // iconRes gives GONE.
        iconIv.setVisibility(!loading && iconRes != 0 ? VISIBLE : GONE);
        setText(titleTv, titleRes);
        setText(messageTv, messageRes);
        hintTv.setVisibility(hint ? VISIBLE : GONE);
        setText(actionBt, actionRes);
        // The listener is set even when it is null, which clears one from an earlier call.
        actionBt.setOnClickListener(actionListener);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * A resource id of 0 keeps the old text but hides the view, so stale text from an earlier call
     * never shows.
     */
    private static void setText(TextView view, int textRes) {
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setVisibility(textRes != 0 ? VISIBLE : GONE);
    }
}
