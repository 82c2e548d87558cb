package com.miladex.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import app.navigation.Navigator;

/**
 * Connectivity help for phones and tablets: the ways to keep the app reachable in the
 * background, with a button that opens the system battery optimization list.
 */
public class OptimizationMethodsView extends LinearLayout {

    public OptimizationMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_optimization_methods, this);
        findViewById(R.id.battery_settings_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startActivitySafe(getContext(),
                        new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
        });
    }
}
