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
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.miladex.base.VFragmentActivity;

import y7.q_2;

/**
 * Scans a QR code. A scan finishes with RESULT_OK and a "result" extra, and close finishes with
 * RESULT_CANCELED.
 */
public class TVCaptureActivity extends VFragmentActivity {

    @BindView(R.id.scanner_view) ScannerView _scannerView;

    @OnClick(R.id.bt_close) void close() {
        // Hands back the launching intent unchanged, with no "result" extra.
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
        // Scanner call made before super.onPause, paired with the one made in onResume.
        _scannerView.f();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first, after init has set the options.
        _scannerView.g();
        super.onResume();
    }

    @Override
    protected void init() {
        ScannerOptions scannerOptions = new ScannerOptions.Builder()
                .f(256, 256)
                .g(R.raw.qr_beep)//play scanning sound
                .d(22)
                .e(2)
                .c(true)
                .h(true)
                .b(false)
                .i(BarcodeFormat.QR_CODE)//set the barcode format
                .j(getResources().getString(R.string.qr_scan_prompt))//set content prompt
                .k(16)
                .build();
        _scannerView.setScannerOptions(scannerOptions);
        // One scan ends the screen: the value goes into the intent and the activity finishes.
        _scannerView.h(new u8.a_2() {

            @Override
            public void a(Result rawResult, q_2 barcode, Bitmap scaleBitmap) {
                // Reuses the launching intent, so any extras the caller sent come back along with
                // "result".
                Intent i = getIntent();
                i.putExtra("result", rawResult.f());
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
