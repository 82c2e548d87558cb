/*
 * Wraps a PasswordView and an eye icon that flips between masked and plain text on each tap. An
 * internal listener on the PasswordView tracks whether input is complete; getInputComplete reads
 * that flag and setInputComplete overrides it. The remaining public methods delegate to the
 * PasswordView, and setPasswordListener passes a caller's listener straight to it.
 */
package com.miladex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miladex.view.PasswordView;

/**
 * Custom password view including PasswordView & ImageView toggle.
 */

public class CustomPwdView extends LinearLayout {
    @BindView(R.id.pwd_view)
    PasswordView _pwdView;
    @BindView(R.id.ic_pwd)
    ImageView _imageView;

    /**
     * Records which icon and cipher mode toggleVisibility set last; starts false.
     */
    private boolean passwordVisible = false;
    /**
     * Updated by passwordListener and by setInputComplete; read through getInputComplete.
     */
    private boolean inputComplete = false;

    public CustomPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists by the time
     * initView hands it to the PasswordView.
     */
    private PasswordInputListener passwordListener = new PasswordInputListener() {
        @Override
        public void onInputIncomplete() {
            inputComplete = false;
        }

        @Override
        public void onInputComplete() {
            inputComplete = true;
        }
    };

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.view_pwd_edittext, this);

        ButterKnife.bind(this);

        _pwdView.setPasswordListener(this.passwordListener);
        _imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });
    }

    private void toggleVisibility() {
        // From hidden to shown: open-eye icon and cipher off; the other branch masks the text
        // again.
        if(passwordVisible == false){
            _imageView.setImageResource(R.drawable.ic_eye_on);
            _pwdView.setCipherEnable(false);
        }else{
            _imageView.setImageResource(R.drawable.ic_eye_close);
            _pwdView.setCipherEnable(true);
        }
        // Flipped after the branch, so the branch tests the state before this tap.
        passwordVisible = !passwordVisible;
    }

    public void clearPassword() {
        _pwdView.clearPassword();
    }

    @Override
    public void clearFocus() {
        // Clears only the inner PasswordView and does not call the layout's own clearFocus.
        _pwdView.clearFocus();
    }

    public void resetPasswordView() {
        _pwdView.resetPasswordView();
    }

    public boolean getInputComplete(){
        return inputComplete;
    }

    public String getText() {
        return _pwdView.getText();
    }

    /**
     * Overrides the tracked flag directly; the next listener callback sets it again.
     */
    public void setInputComplete(boolean complete) {
        inputComplete = complete;
    }

    /** Input is done: the box gives up focus and the soft keyboard goes away. */
    public void finishInput() {
        _pwdView.clearFocus();
        ((android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setPasswordListener(PasswordInputListener listener) {
        _pwdView.setPasswordListener(listener);
    }

    /**
     * Gives empty bodies for two PasswordView callbacks, so subclasses such as passwordListener
     * implement just the remaining ones.
     */
    public static abstract class PasswordInputListener implements PasswordView.PasswordListener {
        @Override
        public void onPasswordComplete(String password, boolean success) {
        }

        @Override
        public void onPasswordChanged(String password) {
        }
    }
}
