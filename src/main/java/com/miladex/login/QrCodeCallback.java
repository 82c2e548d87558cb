/*
 * Receives the bitmap that AwesomeQRCode renders asynchronously and passes it to the UI thread
 * through SetBitmapTask, because a view may only be changed there. Render errors are only logged
 * and reported.
 */
package com.miladex.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.github.sumimakito.awesomeqr.AwesomeQRCode;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.ViewUtils;

class QrCodeCallback implements AwesomeQRCode.Callback {
    final ImageView view;

    QrCodeCallback(QrLoginController controller, ImageView view) {
        this.view = view;
    }

    @Override
    public void onError(AwesomeQRCode.Renderer request, Exception e) {
        Logger.error("generate awesome qrcode error: " + e.getMessage());
        ErrorLogger.report(e);
    }

    @Override
    public void onRendered(AwesomeQRCode.Renderer request, Bitmap bitmap) {
        Activity activity = ViewUtils.getActivity(this.view);
        // A view that is not attached to an activity drops the bitmap.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new SetBitmapTask(this, bitmap));
    }
}
