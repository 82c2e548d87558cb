package com.miladex.base;

import app.cybrook.trackview.R;

/** Sizes the call screen lays out with. */
public class ScreenMetrics {

    /** The gap between the screen edge and the call's side bar. */
    public static int sideMargin = TrackViewApp.getDimensionPixels(R.dimen.global_padding);
}
