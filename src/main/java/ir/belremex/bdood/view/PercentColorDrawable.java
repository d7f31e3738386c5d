/*
 * Each time the bounds change, onBoundsChange rebuilds one closed Path for each entry of
 * colorEnds, and draw fills path i with mColors[i] in order. The first segment gets the rounded
 * left corners and the last one the rounded right corners. The segments between them are plain
 * rectangles running from the previous end to their own end. colorEnds holds fractions of the
 * width in ascending order. The last entry's value is not read, because the final segment always
 * runs to the right edge.
 */
package ir.belremex.bdood.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws horizontal color segments, each ending at a fraction of the width, with rounded outer corners
 */
public class PercentColorDrawable extends Drawable
{

    private Paint mPaint;

    /**
     * Both arrays are kept as passed, so changes made to them later take effect at the next bounds
     * change.
     */
    private int[] mColors;
    private float[] mColorEnds;
    /**
     * Empty until the first onBoundsChange, so draw paints nothing before bounds are set.
     */
    private List<Path> mPaths;
    private float mCornerRadius;

    /**
     * colors[i] paints the segment that ends at colorEnds[i] (see createPath).
     */
    public PercentColorDrawable(int[] colors, float[] colorEnds, float cornerRadius) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColors = colors;
        mColorEnds = colorEnds;
        mCornerRadius = cornerRadius;
        mPaths = new ArrayList<>();
    }

    private List<Path> createPath(Rect bounds, float[] colorEnds, float cornerR) {
        List<Path> paths = new ArrayList<>();
        int width = bounds.width();
        int height = bounds.height();
        // A negative radius becomes 0, and the radius is capped at half the height using integer
        // division, so a height of 31 with a radius of 20 gives 15.
        float cornerRadius = cornerR < 0 ? 0 : cornerR;
        float maxCornerRadius = height / 2;
        cornerRadius = cornerRadius > maxCornerRadius ? maxCornerRadius : cornerRadius;

        for (int i = 0; i < colorEnds.length; i++) {
            Path p = new Path();
            // Straight vertical stretch left between the top and bottom curves; it is 0 when the
            // radius equals half the height.
            float paddingTop = height - 2*cornerRadius;
            // Each later segment starts at the previous segment's end on the bottom edge and rises
            // the full height with a straight side.
            if (i > 0) {
                p.moveTo(bounds.width() * colorEnds[i - 1], bounds.bottom);
                p.rLineTo(0, -bounds.height());
            } else {
                // The first segment starts one radius in from the left on the bottom edge, curves
                // out to the left edge, rises, and curves back onto the top edge at x equal to the
                // radius.
                p.moveTo(cornerRadius,bounds.bottom);
                p.rQuadTo(-cornerRadius,0,-cornerRadius,-cornerRadius);
                p.rLineTo(0,-paddingTop);
                p.rQuadTo(0,-cornerRadius,cornerRadius,-cornerRadius);
            }
            if (i < colorEnds.length - 1) {
                // Example: width 200, radius 10 and ends {0.3, 0.6, 1}. Segment 0 runs 60 - 0 - 10
                // = 50 px from x 10 to x 60, and segment 1 runs 120 - 60 = 60 px from x 60 to x
                // 120. The int casts drop any fractional pixels.
                int leftOffset = i == 0 ? (int) cornerRadius : 0;
                int startPosition = i ==  0 ? 0: (int) (bounds.width() * colorEnds[i-1]);
                p.rLineTo((int) (bounds.width() * colorEnds[i] - startPosition - leftOffset), 0);
                // Drops to the bottom edge; close then draws the bottom line back to the start
                // point.
                p.rLineTo(0, bounds.height());
            } else {
                // The run ends cornerRadius short of the right edge before the corner curves.
                // Example: width 200, previous end 0.6 and radius 10 give a 70 px run to x 190. A
                // single segment runs from x cornerRadius instead.
                p.rLineTo((i > 0 ? (1-colorEnds[i - 1]) * bounds.width() : bounds.width() - cornerRadius) - cornerRadius,0);
                // Curves round the top-right corner, descends the straight stretch, and curves
                // back onto the bottom edge one radius in from the right.
                p.rQuadTo(cornerRadius,0,cornerRadius,cornerRadius);
                p.rLineTo(0, paddingTop);
                p.rQuadTo(0,cornerRadius,-cornerRadius,cornerRadius);
            }
            p.close();
            paths.add(p);
        }

        return paths;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The paths depend on the size, so they are rebuilt here and not on every draw.
        mPaths = createPath(bounds, mColorEnds, mCornerRadius);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.setColor(Color.RED);
        for(int i=0;i<mPaths.size();i++) {
            Path eachPath = mPaths.get(i);
            // Path i takes mColors[i], so colors needs at least as many entries as colorEnds.
            mPaint.setColor(mColors[i]);
            canvas.drawPath(eachPath,mPaint);
        }
    }

    @Override
    public void setAlpha(int i) {
        // nothing
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // nothing
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave the bounds' corners unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
