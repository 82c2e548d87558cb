// Stand-in for the mylhyl Android-Zxing scanner listener (com.mylhyl.zxing.scanner.OnScannerCompletionListener),
// a library not served on Maven Central.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
