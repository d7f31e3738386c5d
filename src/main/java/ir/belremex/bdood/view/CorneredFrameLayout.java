/*
 * FrameLayout that clips its children to a rounded rectangle. init reads the corner radius from
 * XML. onSizeChanged rebuilds a rounded-rect path covering the whole view. dispatchDraw then clips
 * the canvas to that path only while the children are drawn. The layout's own background is drawn
 * before dispatchDraw, so it is not clipped.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;

/**
 * Frame layout with round corners
 */
public class CorneredFrameLayout extends FrameLayout
{
    /**
     * The clip outline is rebuilt on each size change, and mRect is reused as its bounds on every
     * rebuild.
     */
    private Path mPath;
    private RectF mRect;
    private float mRadius;

    public CorneredFrameLayout(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public CorneredFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CorneredFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        mPath = new Path();
        mRect = new RectF();
        mRadius = 0f;

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CorneredFrameLayout);
            // Radius in pixels. It stays 0, giving square corners, when unset.
            mRadius = a.getDimension(R.styleable.CorneredFrameLayout_cflCornerRadius, 0);
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Without the reset, the outline for the old size would stay in the path next to the new
        // one.
        mPath.reset();
        mRect.set(0f, 0f, xNew, yNew);
        // Example: a 300 by 100 view with a radius of 16 gets a rectangle from 0,0 to 300,100 with
        // a 16 px curve at each corner.
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        mPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The matching restoreToCount undoes the clip, so drawing that happens after the children,
        // such as the foreground, is not clipped.
        int restoreCount = canvas.save();

        canvas.clipPath(mPath);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(restoreCount);
    }
}
