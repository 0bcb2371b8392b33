/*
 * A TextView that shows a fixed placeholder string from resources when a passcode is set and is
 * empty otherwise. The font comes from the first CustomView attribute and is loaded through
 * AppUtils.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

import app.util.AppUtils;

public class PasscodeTextView extends TextView
{

    private final String TAG = "PasscodeTextView";
    /**
     * This is resolved once, when the class loads, from the application's static context, so that
     * context must already be set before the first instance is created.
     */
    private static final String passcodeText = StarbucksApplication.appContext.getResources().getString(R.string.passcodePlaceHolder);
    private final int delayMillis = 100;

    public PasscodeTextView(Context context)
    {
        super(context);
        applyAttributes(null);
    }

    public PasscodeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public PasscodeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs)
    {
        if (null != attrs)
        {
            try
            {
                TypedArray ta;
                ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
                String typeFaceName;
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

    public void setIsPasscodeSet(boolean isSet)
    {
        if(isSet)
        {
            // Showing the placeholder is delayed by 100 ms, while clearing happens at once. A
            // pending set is not cancelled, so calling true and then false within 100 ms ends with
            // the placeholder shown.
            this.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setText(passcodeText);
                }
            }, delayMillis);
        }
        else
        {
            this.setText("");
        }
    }
}
