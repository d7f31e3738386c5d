/*
 * Opens the camera on the first startPreview, points its preview at the view's surface, and passes
 * each frame to ZXing's QR reader. A frame that fails to decode is dropped and the next is tried;
 * a success stops the preview and goes to the DecodeCallback. releaseResources frees the camera
 * and clears the field, so a later startPreview opens it again. The flash flag is kept in a field
 * and applied whenever a camera is open.
 */
package ir.belremex.qrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Runs the back camera's preview into a CodeScannerView and decodes its frames as QR codes.
 * After a code is decoded the preview stops until startPreview is called again.
 */
@SuppressWarnings("deprecation")
public class CodeScanner {
    private final CodeScannerView mScannerView;
    /**
     * One reader is reused for every frame; reset in the finally block clears its state each time.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private DecodeCallback mDecodeCallback;
    private Camera mCamera;
    /**
     * Read once when the camera opens; frames are taken to be this size, with the first
     * width×height bytes as luminance, as in the default NV21 format.
     */
    private Camera.Size mPreviewSize;
    private boolean mFlashEnabled;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        mScannerView = scannerView;
        // A surface created after startPreview gets the running preview.
        scannerView.getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Restarts only a camera that is already open, so a surface appearing does not
                // open the camera by itself.
                if (mCamera != null)
                    startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        mDecodeCallback = decodeCallback;
    }

    public void startPreview() {
        if (mCamera == null) {
            // With no argument this opens the first back-facing camera.
            mCamera = Camera.open();
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            applyFlash();
        }
        try {
            mCamera.setPreviewDisplay(mScannerView.getSurfaceHolder());
        } catch (IOException ignored) {
        }
        // Set on every start because a successful decode clears it.
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    public void releaseResources() {
        if (mCamera != null) {
            // The callback is cleared before stop and release, so no frame arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isFlashEnabled() {
        return mFlashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        // Stored even with no camera open; startPreview applies it when it opens one.
        mFlashEnabled = flashEnabled;
        if (mCamera != null)
            applyFlash();
    }

    private void applyFlash() {
        Camera.Parameters parameters = mCamera.getParameters();
        // Torch mode keeps the LED lit continuously, not only at capture.
        parameters.setFlashMode(mFlashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Decodes the whole frame, from 0,0 at full width and height; false means not
            // mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
                    mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
            Result result;
            try {
                result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // No QR code in this frame, so the preview and callback keep running for the next
                // one.
                return;
            } finally {
                mReader.reset();
            }
            // Stopping after a success means the callback fires once per code until startPreview
            // is called again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            if (mDecodeCallback != null)
                mDecodeCallback.onDecoded(result);
        }
    };
}
