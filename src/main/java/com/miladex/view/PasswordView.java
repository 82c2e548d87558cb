/*
 * Wraps one EditText created in the constructor. A length filter caps it at PASSWORD_LENGTH
 * characters, and a TextWatcher sends each change, including clearPassword's setText, to
 * notifyChanged and so on to the listener. Cipher mode is an input-type switch that is applied
 * again whenever it changes, and focus calls go to the inner field.
 */
package com.miladex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A PIN entry of PASSWORD_LENGTH digits, shown as dots while ciphering is on. The listener hears
 * every change, and whether the PIN is complete after it.
 */
public class PasswordView extends LinearLayout {
    public static final int PASSWORD_LENGTH = 4;

    public interface PasswordListener {
        void onPasswordChanged(String password);

        /** The PIN has all its digits; success is true when it is exactly PASSWORD_LENGTH long. */
        void onPasswordComplete(String password, boolean success);

        void onInputComplete();

        void onInputIncomplete();
    }

    private final EditText edit;
    private PasswordListener listener;
    private boolean cipherEnable = true;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new EditText(context);
        edit.setGravity(Gravity.CENTER);
        // Characters beyond the limit are dropped, so pasting 123456 into an empty field leaves
        // 1234.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        edit.setSingleLine(true);
        applyInputType();
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for every change, including the empty text set by clearPassword, so
                // clearing reports "" and onInputIncomplete.
                notifyChanged(s.toString());
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    /** true shows dots, false the digits. */
    public void setCipherEnable(boolean enable) {
        cipherEnable = enable;
        applyInputType();
        // Places the cursor after the last digit once the input type has changed.
        edit.setSelection(edit.getText().length());
    }

    public void clearPassword() {
        edit.setText("");
    }

    /** Empty again, and hidden. */
    public void resetPasswordView() {
        clearPassword();
        // The clear runs first, so the listener hears "" before the field switches back to dots.
        setCipherEnable(true);
    }

    public String getText() {
        return edit.getText().toString();
    }

    @Override
    public void clearFocus() {
        edit.clearFocus();
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return edit.requestFocus(direction, previouslyFocusedRect);
    }

    private void applyInputType() {
        // The number class is combined with the password variation to show dots, or with the
        // normal variation to show the digits.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER
                | (cipherEnable ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_NUMBER_VARIATION_NORMAL));
    }

    /**
     * Without a listener, changes are dropped rather than kept, so a listener set later hears only
     * later changes. "1234" calls onPasswordChanged, onPasswordComplete with true, and then
     * onInputComplete, in that order. success is always true here. "12" calls onPasswordChanged
     * and then onInputIncomplete.
     */
    private void notifyChanged(String password) {
        if (listener == null)
            return;
        listener.onPasswordChanged(password);
        if (password.length() == PASSWORD_LENGTH) {
            listener.onPasswordComplete(password, true);
            listener.onInputComplete();
        } else {
            listener.onInputIncomplete();
        }
    }
}
