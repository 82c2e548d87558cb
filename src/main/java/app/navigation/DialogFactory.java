/*
 * Each call builds a new AlertDialogBuilder for the context and returns it unshown. The
 * two-argument form also sets whether the dialog can be cancelled.
 */
package app.navigation;

import android.content.Context;

import dialogs.AlertDialogBuilder;

/**
 * Makes the app's dialogs; the builder is returned unshown.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder create(Context context, boolean cancelable) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setCancelable(cancelable);
        return builder;
    }
}
