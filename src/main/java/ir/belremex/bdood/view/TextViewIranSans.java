/*
 * TextView that loads the bundled IranYekanRegularNum.ttf font from assets and sets it as its
 * typeface in each of its three constructors, so the font applies whether the view is created in
 * code or inflated from XML, with or without a default style attribute.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * iran sans font for textview
 */
public class TextViewIranSans extends AppCompatTextView
{
    public TextViewIranSans(Context context)
    {
        super(context);

        // Each instance loads the font file again; createFromAsset throws if the asset is missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }

    public TextViewIranSans(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }

    public TextViewIranSans(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }
}
