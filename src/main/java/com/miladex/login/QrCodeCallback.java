package com.miladex.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.ViewUtils;

class QrCodeCallback implements h2.a_2.a_3 {
    final ImageView view;

    QrCodeCallback(QrLoginController controller, ImageView view) {
        this.view = view;
    }

    @Override
    public void a(h2.a_2.b_2 request, Exception e) {
        Logger.error("generate awesome qrcode error: " + e.getMessage());
        ErrorLogger.report(e);
    }

    @Override
    public void b(h2.a_2.b_2 request, Bitmap bitmap) {
        Activity activity = ViewUtils.getActivity(this.view);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new SetBitmapTask(this, bitmap));
    }
}
