/*
 * ProgressBar whose indeterminate drawable is tinted with the cpbColor XML attribute. When no
 * attribute set is given, as with the single-argument constructor, init does nothing and the
 * default drawable colors stay.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;

/**
 * show progress bar with color
 */
public class ColorProgressBar extends ProgressBar
{
    public ColorProgressBar(Context context)
    {
        super(context);
        init(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs after the super constructor, so getIndeterminateDrawable already returns the drawable
     * that is to be tinted.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorProgressBar);

            // Black is used when it is not set.
            int color = a.getColor(R.styleable.ColorProgressBar_cpbColor, Color.BLACK);
            // SRC_IN keeps the drawable's alpha as its shape and replaces every visible pixel's
            // color with the chosen one.
            getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // recycle returns the TypedArray for reuse, so it must come after the last attribute
            // read.
            a.recycle();
        }
    }
}
