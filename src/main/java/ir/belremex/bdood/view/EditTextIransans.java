/*
 * EditText that loads the bundled IranYekanRegularNum.ttf font from assets and sets it as its
 * typeface in each of its three constructors, so the font applies whether the field is built in
 * code or inflated from XML, with or without a style attribute.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextIransans extends AppCompatEditText
{
    public EditTextIransans(Context context)
    {
        super(context);

        // Each instance loads the font file again; createFromAsset throws if the asset is missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }

    public EditTextIransans(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }

    public EditTextIransans(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "IranYekanRegularNum.ttf");
        setTypeface(typeface);
    }
}
