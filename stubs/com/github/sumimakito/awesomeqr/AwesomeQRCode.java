// Stand-in for the AwesomeQRCode renderer (com.github.sumimakito.awesomeqr.AwesomeQRCode, served only
// outside Maven Central). It draws a plain black-on-white QR code with zxing core, puts the logo in
// the middle at logoScale, and calls back on a worker thread as renderAsync does.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {

    public interface Callback {
        void onRendered(Renderer renderer, Bitmap bitmap);

        void onError(Renderer renderer, Exception e);
    }

    public static class Renderer {
        String contents;
        int size = 800;
        int margin = 20;
        float dotScale = 0.3f;
        Bitmap logo;
        int logoMargin = 10;
        float logoScale = 0.2f;

        public Renderer contents(String contents) {
            this.contents = contents;
            return this;
        }

        public Renderer size(int size) {
            this.size = size;
            return this;
        }

        public Renderer margin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Stored but never read by render(), which fills whole square modules, while the real
         * renderer shrinks the data dots by this scale.
         */
        public Renderer dotScale(float dotScale) {
            this.dotScale = dotScale;
            return this;
        }

        public Renderer logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /**
         * Stored but never read: render() draws the logo with no margin around it, unlike the real
         * renderer, which leaves this margin.
         */
        public Renderer logoMargin(int logoMargin) {
            this.logoMargin = logoMargin;
            return this;
        }

        public Renderer logoScale(float logoScale) {
            this.logoScale = logoScale;
            return this;
        }

        public Bitmap render() throws Exception {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
            int modules = matrix.getWidth();
            int inner = size - 2 * margin;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int mx = (x - margin) * modules / inner;
                    int my = (y - margin) * modules / inner;
                    boolean dark = x >= margin && y >= margin && mx < modules && my < modules && matrix.get(mx, my);
                    pixels[y * size + x] = dark ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logo != null && logoScale > 0) {
                int side = (int) (inner * logoScale);
                int left = (size - side) / 2;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
            }
            return bitmap;
        }

        public void renderAsync(final Callback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onRendered(Renderer.this, render());
                    } catch (Exception e) {
                        callback.onError(Renderer.this, e);
                    }
                }
            }, "AwesomeQRCode").start();
        }
    }
}
