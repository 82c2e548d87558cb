package com.miladex.login;

import android.app.Activity;

import app.cybrook.trackview.R;

import app.navigation.DialogFactory;
import dialogs.AlertDialogBuilder;

/**
 * The login screen's notice dialog: told when the server refused the user name or password.
 */
public class NotifyDialogFactory {
    public static AlertDialogBuilder create(Activity activity) {
        AlertDialogBuilder dialog = DialogFactory.create(activity);
        dialog.setTitle(R.string.login_failed_title);
        dialog.setMessage(R.string.login_wrong_password);
        dialog.setPositiveButton(R.string.ok, null);
        return dialog;
    }
}
