package com.miladex.main.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/** Blank footer that ends a list with some space under its last row. */
public class FooterView extends View {
    public FooterView(Context context) {
        super(context);
        int height = (int) (16 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
