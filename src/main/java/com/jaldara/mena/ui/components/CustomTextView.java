package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.Bidi;

import app.util.AppHelper;
import app.util.R;
import app.util.AppUtils;

/**
 * TextView that widens letter spacing with scaled non-breaking spaces for left-to-right text.
 * getText returns the text exactly as it was set.
 */
public class CustomTextView extends TextView
{
	// private attrs
	private float spacing = 0.0f;
	private CharSequence text = "";
	
	private final String TAG = "CustomTextView";
	
	// constructors
	/* Class instantiation from program with 0 attributes passed */
	public CustomTextView(Context context)
	{
		super(context);
		applyAttributes(null);
	}
	/* Class instantiation from inflaters (like from XML) */
	public CustomTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}
	/* Class instantiation from inflaters with 'style xr attribute' (like from XML) */
	public CustomTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}
	
	/**
	 * applyAttributes() will apply whatever de-compressed attrs specific to these custom attrs
	 * @param attrs is the AttributeSet parsed from class instantiation
	 */
	private void applyAttributes(AttributeSet attrs)
	{
		if (null != attrs)
		{
			try
			{
				TypedArray ta;
				ta = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
				// The super constructor's setText runs before the field initializers reset text to
				// "", so android:text is read again here. If it is absent, text is null.
				text = ta.getText(0);
				ta.recycle();
                ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
				String typeFaceName;
                typeFaceName = ta.getString(0);
				if ( null != typeFaceName )
				{
					setTypeface(AppUtils.getInstance().loadTypeface(getContext(), typeFaceName));
				}
				int spacingInt;
                spacingInt = ta.getInt(2, -1);
				if ( -1 != spacingInt)
				{
					setSpacing(spacingInt / 100f);
				}
				ta.recycle();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Set spacing property for TextView
	 * @param spacing to be set
	 */
	public void setSpacing(float spacing)
	{
		if ( AppHelper.isArabicLocale() )
		{
			return; // no spacing for arabic
		}
		
		this.spacing = spacing;
		
		// update spans in text
		applySpacing();
	}
	
	/**
	 * setText(...) Overridden method to support readjusting of spanned text
	 * @param _text is the text to be set
	 * @param type is ignored
	 */
	@Override
	public void setText(CharSequence _text, BufferType type)
	{
        // The raw text is kept for getText; only the spaced copy reaches the superclass.
        text = _text;
        this.applySpacing();
	}
	
	/**
	 * getText() gets the original set text without adjusting its spans
	 * @return the set text without spans
	 */
	@Override
	public CharSequence getText()
	{
		return text;
	}
	
	/**
	 * Determines the base direction of the text, defaulting to left-to-right
	 * @return true if the text's base direction is left-to-right
	 */
    private boolean isTextBidiLeftToRight()
    {
        // With DIRECTION_DEFAULT_LEFT_TO_RIGHT, text that has no strong directional characters,
        // such as digits only, counts as left-to-right.
        Bidi bidi = new Bidi(text.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
    	return bidi.baseIsLeftToRight();
	}

    /**
     * applySpacing() given a previously set 'spacing' and 'text' will both generate output text of modified spans and set such text
     * NOTE: ArabicLocale and right-to-left text ignore spacing completely and will set native text
     */
    private void applySpacing()
    {
        // With null text the displayed text is left unchanged.
        if ( (null == this) || (null == text) )
        {
            return;
        }

        boolean textALeftToRight = this.isTextBidiLeftToRight();
        boolean isTextLocaleRightToLeft = AppHelper.isArabicLocale();

        final int len = text.length();
        final int spanLen = 1;  // one character span [direct one-to-one relation]

        // SPAN 1: add space characters between all characters of 'text'
        SpannableStringBuilder str = new SpannableStringBuilder();
        SpannableString sstr = new SpannableString("\u00A0"); // non-breaking whitespace

        // SPAN 2: transform spaces between letters
        float globalWidth = (this.spacing + 1) / 10;
        // Spacing applies only to left-to-right text outside the Arabic locale. Otherwise the raw
        // text is set without spans.
        if (!isTextLocaleRightToLeft && textALeftToRight)
        {
            for ( int index = 0; index < len; ++index )
            {
                // Each inserted space is a new string with a span of its own, so every space
                // carries the scale once.
                sstr = new SpannableString("\u00A0");
                sstr.setSpan(new ScaleXSpan(globalWidth), 0, spanLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.append(text.charAt(index));
                if ( ((index + 1) < len) )
                {
                    str.append(sstr);
                }
            }

            // finally set text with the SPAN 1 & SPAN 2 spans
            super.setText(str, BufferType.SPANNABLE);
        }
        else
        {
            // arabic locale will set the text directly
            super.setText(text, BufferType.NORMAL);
        }

    }
}
