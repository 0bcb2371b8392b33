package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.Button;

import app.util.AppHelper;
import app.util.R;
import app.util.AppUtils;

/**
 * Button that shows its text with a scaled non-breaking space between letters. getText still
 * returns the text exactly as it was set.
 */
public class CustomButton extends Button
{
	// private attrs
	private float spacing = 0.0f;
	private CharSequence text = "";

	private final String TAG = "CustomButton";
	
	// constructors
	/* Class instantiation from program with 0 attributes passed */
	public CustomButton(Context context)
	{
		super(context);
		applyAttributes(null);
	}
	/* Class instantiation from inflaters (like from XML) */
	public CustomButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}
	/* Class instantiation from inflaters with 'style xr attribute' (like from XML) */
	public CustomButton(Context context, AttributeSet attrs, int defStyle)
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
			// Any exception while reading leaves the default typeface, text and spacing in place.
			try
			{
				TypedArray ta;
				// The super constructor calls setText before this class's field initializers run,
				// and those then reset text to "". So android:text is read again here. If it is
				// absent, text becomes null and nothing is shown.
				ta = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
				text = ta.getText(0);
				ta.recycle();
				ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
				String typeFaceName;
				// CustomView index 0 holds the typeface name and index 2 the spacing. A value of
				// -1 from getInt means spacing was not given.
				typeFaceName = ta.getString(0);
				if ( null != typeFaceName )
				{
					setTypeface(AppUtils.getInstance().loadTypeface(getContext(), typeFaceName));
				}
				int spacingInt;
				spacingInt = ta.getInt(2, -1);
				if ( -1 != spacingInt )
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
	 * Set spacing property
	 * @param spacing to be set
	 */
	public void setSpacing(float spacing)
	{
		// In the Arabic locale spacing is neither stored nor applied.
		if ( AppHelper.isArabicLocale() )
		{
			return; // no spacing for arabic
		}
		
		this.spacing = spacing;
		
		// update spans in text
		applySpacing();
	}
	
	/**
	 * setText(...) Overridden Method to support readjusting spanned text
	 * @param _text is the text to be set
	 * @param type is ignored
	 */
	@Override
	public void setText(CharSequence _text, BufferType type)
	{
		// The raw text is kept here; only the padded copy goes to the superclass.
		this.text = _text;
		
		applySpacing();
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
	 * applySpacing() given a previously set 'spacing' and 'text' will both generate output text of modified spans and set such text
	 * NOTE: ArabicLocale ignores spacing completely and will set native text
	 */
	private void applySpacing()
	{
		if ( (null == this) || (null == text))
		{
			return;
		}
		
		final int len = text.length();
		// A non-breaking space, so a line never wraps between spaced letters.
		final String span = "\u00A0";
		
		// SPAN 1: add space characters between all characters of 'text'
		StringBuilder str = new StringBuilder();
		for ( int index = 0; index < len; ++index )
		{
			str.append(text.charAt(index));
			// In the Arabic locale no spaces are inserted, so sstr holds the plain text.
			if ( ((index + 1) < len) && !AppHelper.isArabicLocale() )
			{
				str.append(span); // place dead-space between characters
			}
		}
		SpannableString sstr = new SpannableString(str.toString());
		
		// SPAN 2: transform spaces between letters
		if ( !AppHelper.isArabicLocale() )
		{
			if ( str.toString().length() > 1 )
			{
				// After SPAN 1 the spaces sit at the odd indices: "abc" becomes "a_b_c", with
				// spaces at 1 and 3.
				for ( int index = 1; index < str.toString().length(); index += 2) // start at 1 and skip by 2 to transform space in between
				{
					// Scale is (spacing + 1) / 10: spacing 0 gives 0.1 of a normal space, and
					// spacing 9 gives the full width 1.0.
					sstr.setSpan(new ScaleXSpan(((this.spacing+1)/10)), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			// finally set text with the SPAN 1 & SPAN 2 spans
			super.setText(sstr, BufferType.SPANNABLE);
		}
		else
		{
			// arabic locale will set the sstr directly
			super.setText(sstr, BufferType.NORMAL);
		}
	}
}
