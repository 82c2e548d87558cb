package com.miladex.main.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import events.EventBus;

/**
 * The tip row at the end of the device list: use the app on the user's other devices (phone,
 * tablet, computer). Its close button dismisses it for good.
 */
public class CrossPlatformTipView extends LinearLayout {
    /** The user closed the tip. */
    public static class CloseEvent {
    }

    public CrossPlatformTipView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cross_platform_tip, this, true);
        findViewById(R.id.tip_close_bt).setOnClickListener(v -> {
            OverlayState.setTipDismissed();
            EventBus.post(new CloseEvent());
        });
    }
}
