package ir.belremex.qrscanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Told of each QR code the scanner decodes.
 */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
