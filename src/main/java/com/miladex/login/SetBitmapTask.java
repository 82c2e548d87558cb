/*
 * Runs on the UI thread and sets the rendered QR bitmap on the image view held by its callback.
 */
package com.miladex.login;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {
    final QrCodeCallback callback;
    final Bitmap bitmap;

    SetBitmapTask(QrCodeCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.view.setImageBitmap(this.bitmap);
    }
}
