/*
 * Toolbar subclass that adds no behaviour: each constructor only passes its arguments on to
 * Toolbar, so it acts as a plain Toolbar wherever it is used.
 */
package ir.belremex.bdood.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class bdoodToolbar extends Toolbar
{
    public bdoodToolbar(Context context)
    {
        super(context);
    }

    public bdoodToolbar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public bdoodToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
