/*
 * An EditText that switches between two font names read from the CustomView styleable: one for an
 * empty field and one for typing. It registers itself as its own TextWatcher and reloads the
 * typeface through AppUtils whenever text changes. It also reapplies the typing font after
 * setInputType, since password input types can replace the typeface. Long-click, selection and the
 * selection action mode are turned off, so no copy or paste menu appears.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.util.R;
import app.util.AppUtils;

public class CustomEditText extends EditText implements TextWatcher, ActionMode.Callback
{
	// private attrs
    private String typingFont;
    private String emptyTextFont;

    private final String TAG = "CustomEditText";
	
	// constructors
	/* Class instantiation from program with 0 attributes passed */
	public CustomEditText(Context context)
	{
		super(context);
		this.applyAttributes(null);
	}
	/* Class instantiation from inflaters (like from XML) */
	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.applyAttributes(attrs);
	}
	/* Class instantiation from inflaters with 'style xr attribute' (like from XML) */
	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.applyAttributes(attrs);
	}

    public String getEmptyTextFont()
    {
        return emptyTextFont;
    }


    /**
     * setInputType override will set a previously set typing-typeface after the inputType has been applied.
     */
    @Override
    public void setInputType(int type)
    {
        super.setInputType(type);

        // typingFont is only read from XML attributes, so instances built in code keep whatever
        // typeface setInputType leaves.
        if(typingFont != null)
        {
            Typeface typeface = AppUtils.getInstance().loadTypeface(getContext(), typingFont);
            setTypeface(typeface);
        }
    }

	/**
	 * applyAttributes() will apply whatever de-compressed attrs specific to these custom attrs
	 * @param attrs is the AttributeSet parsed from class instantiation
	 */
	private void applyAttributes(AttributeSet attrs)
	{
        // handle text actions
        setLongClickable(false);
        // These steps run before the null and edit-mode checks, so every instance gets blocked
        // selection and the font-switching watcher, including those built in code.
        setTextIsSelectable(false);
        setCustomSelectionActionModeCallback(this);
        this.addTextChangedListener(this);

        // In the layout editor, or without attributes, no font names are read, and onTextChanged
        // then finds both names null.
        if (this.isInEditMode() || (null == attrs))
        {
            return;
        }

		// Any exception from reading attributes or loading a font is swallowed, which keeps the
		// default typeface and any font names read before it.
		try
		{
			TypedArray ta;
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
            typingFont = ta.getString(0);
            emptyTextFont = ta.getString(1);

            // When both names are set, the empty-text font wins at creation; onTextChanged
            // switches fonts as the text is edited.
            if(emptyTextFont != null)
            {
                Typeface typeface = AppUtils.getInstance().loadTypeface(getContext(), emptyTextFont);
                setTypeface(typeface);
            }
            else if(typingFont != null)
            {
                Typeface typeface = AppUtils.getInstance().loadTypeface(getContext(), typingFont);
                setTypeface(typeface);
            }
            ta.recycle ();

		}
		catch (Exception e)
		{
		}
	}

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // This method overrides TextView.onTextChanged and also implements the TextWatcher
        // callback registered in applyAttributes, so it runs on both paths for each edit.
        super.onTextChanged(s, start, before, count);
        String typeface;
        // count is the number of characters inserted by this change, not the text length: deleting
        // one character from "abc" gives count 0, so the empty-text font is chosen while "ab"
        // remains.
        if(count == 0 && emptyTextFont != null)
        {
            typeface = emptyTextFont;
        }
        else if(count > 0 && typingFont != null)
        {
            typeface = typingFont;
        }
        else
        {
            // Both remaining cases use typingFont, which may be null; the check below keeps the
            // current typeface when loadTypeface returns null.
            typeface = typingFont;
        }
        Typeface tempType = AppUtils.getInstance().loadTypeface(getContext(), typeface);
        if (tempType != null)
        {
            this.setTypeface(tempType);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Returning false cancels the selection action mode, so no text action bar is shown.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {

    }

}
