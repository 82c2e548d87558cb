package com.miladex.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the login screen; the screen measures the visible window frame through it to tell
 * whether the soft keyboard is up.
 */
public class LoginLayout extends FrameLayout {
    public LoginLayout(Context context) {
        super(context);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
