package ir.belremex.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Shows the camera preview on a SurfaceView that fills the view, under any children of its own.
 */
public class CodeScannerView extends FrameLayout {
    private SurfaceView mSurfaceView;

    public CodeScannerView(Context context) {
        super(context);
        init(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }
}
