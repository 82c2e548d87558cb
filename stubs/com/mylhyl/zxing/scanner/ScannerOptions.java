// Stand-in for the mylhyl Android-Zxing scanner options (com.mylhyl.zxing.scanner.ScannerOptions),
// a library not served on Maven Central. It only keeps the values the app sets.
package com.mylhyl.zxing.scanner;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;

/**
 * Builder setters write straight into one ScannerOptions object that build() hands back, so
 * building twice returns the same instance and later setter calls still change it; only the decode
 * formats and tip text have public getters.
 */
public final class ScannerOptions {
    int laserFrameWidth;
    int laserFrameHeight;
    int mediaResId;
    int laserFrameCornerLength = 15;
    int laserFrameCornerWidth = 2;
    boolean tipTextLaserFrameBottom = true;
    boolean scanFullScreen;
    boolean createQrThumbnail;
    Collection<BarcodeFormat> decodeFormats;
    String tipText;
    int tipTextSize = 15;

    public Collection<BarcodeFormat> getDecodeFormats() {
        return decodeFormats;
    }

    public String getTipText() {
        return tipText;
    }

    public static final class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public ScannerOptions build() {
            return options;
        }

        public Builder setLaserFrameSize(int width, int height) {
            options.laserFrameWidth = width;
            options.laserFrameHeight = height;
            return this;
        }

        public Builder setMediaResId(int resId) {
            options.mediaResId = resId;
            return this;
        }

        public Builder setLaserFrameCornerLength(int length) {
            options.laserFrameCornerLength = length;
            return this;
        }

        public Builder setLaserFrameCornerWidth(int width) {
            options.laserFrameCornerWidth = width;
            return this;
        }

        public Builder setTipTextLaserFrameBottom(boolean bottom) {
            options.tipTextLaserFrameBottom = bottom;
            return this;
        }

        public Builder setScanFullScreen(boolean fullScreen) {
            options.scanFullScreen = fullScreen;
            return this;
        }

        public Builder setCreateQrThumbnail(boolean thumbnail) {
            options.createQrThumbnail = thumbnail;
            return this;
        }

        public Builder setScanMode(BarcodeFormat... formats) {
            options.decodeFormats = Arrays.asList(formats);
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextSize(int size) {
            options.tipTextSize = size;
            return this;
        }
    }
}
