/*
 * A FrameLayout subclass whose only member is a protected no-argument constructor.
 */
package com.miladex.main.settings;

import android.widget.FrameLayout;

public class InHouseAdsView extends FrameLayout {

    protected InHouseAdsView() {
        super(null);
    }
}
