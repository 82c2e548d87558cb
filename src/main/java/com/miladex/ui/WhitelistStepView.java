package com.miladex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import app.navigation.Navigator;

/**
 * Connectivity help for TVs: the steps that put the app on the system's allowed list, with a
 * button that opens the app's settings page where those steps start.
 */
public class WhitelistStepView extends LinearLayout {

    public WhitelistStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_whitelist_steps, this);
        findViewById(R.id.app_settings_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAppSettings(getContext());
            }
        });
    }
}
