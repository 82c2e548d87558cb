/*
 * Offers a static feedback prompt. showLikeDialog builds a dialog through DialogFactory that asks
 * whether the user likes the app. Each answer logs a BT_LIKE analytics event with true or false,
 * sends the user to the store page or to the contact-us mailer, and then dismisses the dialog.
 */
package com.miladex.main.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import com.miladex.base.ShareHelper;
import com.miladex.base.SupportMailer;

import java.util.Locale;

import analytics.Analytics;

import dialogs.AlertDialogBuilder;

import app.navigation.DialogFactory;

public class LikeAppView extends FrameLayout {

    protected LikeAppView() {
        super(null);
    }

    /**
     * Both button listeners capture context, so it must stay usable until one of them runs.
     */
    public static void showLikeDialog(final Context context) {
        AlertDialogBuilder mAlertDialogBuilder = DialogFactory.create(context);
        mAlertDialogBuilder.setTitle(R.string.like_this_app);
        mAlertDialogBuilder.setMessage(R.string.hear_feedback);
        mAlertDialogBuilder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Analytics.logEvent("BT_LIKE", true);
                ShareHelper.openStoreOrWeb(context);
                dialog.dismiss();
            }
        });
        mAlertDialogBuilder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Analytics.logEvent("BT_LIKE", false);
                SupportMailer.showContactUs(context);
                dialog.dismiss();
            }

        });
        mAlertDialogBuilder.show();
    }

    /**
     * Appends the default locale's language code, such as "fr", as the whole query string.
     */
    private String getTranslationDocLink() {
        String language = Locale.getDefault().getLanguage();
        return "http://app.example/redirect/tr.html?" + language;
    }
}
