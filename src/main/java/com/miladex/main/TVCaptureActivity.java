/*
 * Scans a single QR code full-screen and returns the decoded text to the activity that started
 * this one. init configures the ScannerView for QR only, with a beep, a 256×256 frame and a
 * prompt. The activity's onPause and onResume are forwarded to the scanner so that it stops and
 * restarts along with the screen. A completed scan puts the text into the launching intent under
 * the "result" extra and finishes with RESULT_OK. The close button finishes with RESULT_CANCELED
 * and the same intent.
 */
package com.miladex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.miladex.base.VFragmentActivity;

public class TVCaptureActivity extends VFragmentActivity {

    @BindView(R.id.scanner_view) ScannerView _scannerView;

    @OnClick(R.id.bt_close) void close() {
        // The original intent goes back unchanged, so a cancelled scan carries no "result" extra.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onPause() {
        _scannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        _scannerView.onResume();
        super.onResume();
    }

    @Override
    protected void init() {
        ScannerOptions scannerOptions = new ScannerOptions.Builder()
                .setLaserFrameSize(256, 256)
                .setMediaResId(R.raw.qr_beep)//play scanning sound
                .setLaserFrameCornerLength(22)
                .setLaserFrameCornerWidth(2)
                .setTipTextLaserFrameBottom(true)
                .setScanFullScreen(true)
                .setCreateQrThumbnail(false)
                .setScanMode(BarcodeFormat.QR_CODE)//set the barcode format
                .setTipText(getResources().getString(R.string.qr_scan_prompt))//set content prompt
                .setTipTextSize(16)
                .build();
        _scannerView.setScannerOptions(scannerOptions);
        _scannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {

            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult barcode, Bitmap scaleBitmap) {
                Intent i = getIntent();
                // Only the raw decoded text is returned. The parsed result and the bitmap are
                // ignored, and no thumbnail is created because setCreateQrThumbnail is false.
                i.putExtra("result", rawResult.getText());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_capture;
    }
}
