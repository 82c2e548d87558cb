/*
 * Swaps the displayed text for a masking CharSequence that has the source's length but a bullet at
 * every index. The length is read from the source on every call, so edits change the dot count
 * without building a new transformation.
 */
package com.miladex.ui;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows every character of a password field as a dot at once (no brief display of the last one).
 */
public class PasswordTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '\u2022';
            }

            // Builds one bullet for each index from start to end, and toString reuses it. A
            // three-character source therefore reads as three bullets.
            @Override
            public CharSequence subSequence(int start, int end) {
                StringBuilder dots = new StringBuilder();
                for (int i = start; i < end; i++)
                    dots.append('\u2022');
                return dots.toString();
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
