/*
 * A ScrollView subclass whose only member is a protected no-argument constructor.
 */
package com.miladex.main.view;

import android.widget.ScrollView;

public class MinBandwidthOptionsView extends ScrollView {

    protected MinBandwidthOptionsView() {
        super(null);
    }
}
