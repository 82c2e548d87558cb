/*
 * Shows a full-screen dialog that explains the permission requirement; its Continue button only
 * dismisses it. Dismissal is passed on to the host activity when that activity implements
 * DialogInterface.OnDismissListener. The layout is inflated and bound in onCreateView, then filled
 * and wired in onViewCreated.
 */
package com.miladex.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PermissionRequireDialog extends DialogFragment {

    @BindView(R.id.text_permission_require)
    TextView _permissionRequire;

    @BindView(R.id.continue_btn)
    TextView _continueBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme has to be set here, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_permission_dialog, container, false);
        ButterKnife.bind(this, view);
        // Puts initial focus on Continue, so key navigation starts on it.
        _continueBtn.requestFocus();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Object listener = getActivity();
        // Hosts that do not implement the listener are skipped without error.
        if (listener instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) listener).onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is used as a plain embedded fragment rather than
        // shown as a dialog.
        if (dialog != null) {
            // Stretches the window to fill both dimensions once the dialog has started.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _permissionRequire.setText(getString(R.string.permission_require, getString(R.string.app_name)));
        _continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
