/*
 * A WebView that passes scroll offsets to one optional callback; setting a new callback replaces
 * the old one, and null stops reporting.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports each scroll change to its callback.
 */
public class ScrollableWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the WebView's own handling is done before the callback sees l and t,
        // the new horizontal and vertical offsets, and oldl and oldt, the previous ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null)
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
