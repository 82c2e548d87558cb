/*
 * Builds a horizontal tab strip in code: each addSegment call appends an equal-width cell that
 * holds a title with a left icon and a hidden red dot, and records the segment's fragment. The
 * segments list and the current index are the shared state; current stays -1 until the first
 * segment arrives. select moves current, restyles every title through updateSegments, then swaps
 * the fragment and calls the listener, in that order. The indicator calls only toggle a segment's
 * dot.
 */
package com.miladex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.navigation.FragmentUtils;
import app.navigation.ViewUtils;

/**
 * A row of segments (title with icon), each owning a fragment. The first segment added is the
 * current one; a tap on another segment shows its fragment in the segment container
 * (FragmentUtils.prepareFragment) and tells the listener (from, to). A segment can carry a small
 * indicator dot.
 */
public class SegmentControlView extends LinearLayout {

    public interface SelectionChangeListener {
        void onSelectionChanged(int from, int to);
    }

    private static final class Segment {
        final Fragment fragment;
        final int iconRes;
        final int selectedIconRes;
        final TextView titleView;
        final View indicator;

        Segment(Fragment fragment, int iconRes, int selectedIconRes, TextView titleView, View indicator) {
            this.fragment = fragment;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.titleView = titleView;
            this.indicator = indicator;
        }
    }

    /**
     * A segment's position in this list is the index that select, getFragment and the indicator
     * calls use; removeAllSegments is the only way to drop entries.
     */
    private final List<Segment> segments = new ArrayList<>();
    /**
     * -1 means no segment exists; addSegment sets it to 0 for the first segment, and later adds
     * leave it alone.
     */
    private int current = -1;
    private SelectionChangeListener listener;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addSegment(String title, int iconRes, int selectedIconRes, Fragment fragment) {
        FrameLayout cell = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        int pad = ViewUtils.dpToPx(getContext(), 8);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 4));
        cell.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        View indicator = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        indicator.setBackground(dot);
        int size = ViewUtils.dpToPx(getContext(), 8);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        // The top margin is half the 8dp padding (4dp) and the end margin is 8dp, which puts the
        // dot inside the cell's top-right corner.
        dotParams.setMargins(0, pad / 2, pad, 0);
        cell.addView(indicator, dotParams);
        indicator.setVisibility(GONE);

        // Captured before the add, so it equals the segment's position once added: the third
        // segment gets 2. After removeAllSegments clears the list, indices start again at 0.
        final int index = segments.size();
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        // Width 0 with weight 1 gives each cell an equal share of the row: with three segments,
        // each takes a third.
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        segments.add(new Segment(fragment, iconRes, selectedIconRes, titleView, indicator));
        // Only the highlight is set here; no fragment transaction or listener call happens until
        // select runs.
        if (current < 0) {
            current = index;
        }
        updateSegments();
    }

    public void removeAllSegments() {
        removeAllViews();
        segments.clear();
        current = -1;
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    /** The current segment's fragment; null without segments. */
    public Fragment getCurrentFragment() {
        return getFragment(current);
    }

    public Fragment getFragment(int index) {
        if (index < 0 || index >= segments.size())
            return null;
        return segments.get(index).fragment;
    }

    public void showIndicator(int index) {
        setIndicator(index, true);
    }

    public void hideIndicator(int index) {
        setIndicator(index, false);
    }

    /** Shows segment index; nothing happens when it is already current. */
    public void select(int index) {
        if (index == current || index < 0 || index >= segments.size())
            return;
        // from cannot be -1 here: a valid index means at least one segment exists, so addSegment
        // has already set current.
        int from = current;
        // current and the highlight change before the fragment and the listener, so a listener
        // that calls getCurrentFragment already gets the new segment's fragment.
        current = index;
        updateSegments();
        Activity activity = ViewUtils.getActivity(this);
        // Outside a FragmentActivity the fragment is not shown, though the highlight and the
        // listener call still happen.
        if (activity instanceof FragmentActivity) {
            FragmentUtils.prepareFragment((FragmentActivity) activity, segments.get(index).fragment);
        }
        if (listener != null) {
            listener.onSelectionChanged(from, index);
        }
    }

    private void setIndicator(int index, boolean visible) {
        // Out-of-range indices are ignored, so showing or hiding a dot before segments exist does
        // nothing.
        if (index < 0 || index >= segments.size())
            return;
        ViewUtils.setVisible(segments.get(index).indicator, visible);
    }

    private void updateSegments() {
        for (int i = 0; i < segments.size(); i++) {
            Segment s = segments.get(i);
            boolean selected = i == current;
            s.titleView.setCompoundDrawablesWithIntrinsicBounds(selected ? s.selectedIconRes : s.iconRes, 0, 0, 0);
            s.titleView.setSelected(selected);
            // Unselected titles are drawn at 60% opacity with iconRes; the selected one is fully
            // opaque with selectedIconRes. An icon id of 0 leaves the title without a drawable.
            s.titleView.setAlpha(selected ? 1f : 0.6f);
        }
    }
}
