/*
 * A FrameLayout subclass with a protected constructor and an empty inner HeaderSection class.
 */
package com.miladex.storage;

import android.widget.FrameLayout;

public class HeaderView extends FrameLayout {

    protected HeaderView() {
        super(null);
    }

    public class HeaderSection {}
}
