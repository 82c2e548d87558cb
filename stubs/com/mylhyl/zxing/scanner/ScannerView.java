// Stand-in for the mylhyl Android-Zxing camera scanner view (com.mylhyl.zxing.scanner.ScannerView),
// a library not served on Maven Central. A plain view: it opens no camera and decodes nothing; a
// scan result can be handed to it through onScanned, which reports it as the library would.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public class ScannerView extends FrameLayout {
    private ScannerOptions options;
    private OnScannerCompletionListener listener;
    private boolean scanning;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Delivers a decoded result to the listener, while the view is scanning. */
    public void onScanned(Result result) {
        if (scanning && listener != null) {
            listener.onScannerCompletion(result, ResultParser.parseResult(result), null);
        }
    }
}
