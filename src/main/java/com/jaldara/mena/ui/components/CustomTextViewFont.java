/*
 * A TextView that, when inflated with attributes, loads the typeface named by the first CustomView
 * attribute through AppUtils; instances built in code keep the default typeface.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.R;
import app.util.AppUtils;

public class CustomTextViewFont extends TextView
{
    private final String TAG = "CustomTextView";

    public CustomTextViewFont(Context context)
    {
        super(context);
        applyAttributes(null);
    }

    public CustomTextViewFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public CustomTextViewFont(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs)
    {
        // A null AttributeSet comes from the one-argument constructor, and no font is looked up.
        if (null != attrs)
        {
            // A failure while reading the attribute or loading the font is swallowed, leaving the
            // default typeface.
            try
            {
                TypedArray ta;
                ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
                String typeFaceName;
                // Index 0 is the same slot that CustomEditText reads as its typing font.
                typeFaceName = ta.getString(0);
                if (null != typeFaceName)
                {
                    setTypeface(AppUtils.getInstance().loadTypeface(getContext(), typeFaceName));
                }
                ta.recycle();
            } catch (Exception e)
            {
            }
        }
    }

}
