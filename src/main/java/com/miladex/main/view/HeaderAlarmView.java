/*
 * A FrameLayout subclass whose only member is a protected no-argument constructor.
 */
package com.miladex.main.view;

import android.widget.FrameLayout;

public class HeaderAlarmView extends FrameLayout {

    protected HeaderAlarmView() {
        super(null);
    }
}
