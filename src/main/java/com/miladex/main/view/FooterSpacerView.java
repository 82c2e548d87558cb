package com.miladex.main.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/** Blank list footer as tall as the bottom banner, so the banner never covers the last row. */
public class FooterSpacerView extends View {
    public FooterSpacerView(Context context) {
        super(context);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
