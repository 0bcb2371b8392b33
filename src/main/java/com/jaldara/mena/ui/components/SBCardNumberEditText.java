/*
 * Formats card-number input into groups of four digits separated by no-break spaces as the user
 * types, and getCardNumber hands back the bare digits. beforeTextChanged records where the cursor
 * should go. onTextChanged strips the spaces and rebuilds the text. The selfChanging flag marks
 * the text change that the rebuild itself causes, so that change only repositions the cursor and
 * is not formatted again. A font name read from XML attributes is applied at construction and
 * again whenever the input type changes.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.AppLogger;
import app.util.R;

public class SBCardNumberEditText extends EditText implements TextWatcher {

    private int cursorPosition;
    /**
     * Set when a change removes characters, and cleared once formatWithSpaces has placed the
     * cursor.
     */
    private boolean isDeleting;

    private CharSequence digits;

    private float ratio = 0f;
    private String fontName;

    private final String logTag = "CustomEditText";

    /**
     * True only between formatWithSpaces calling setText and the onTextChanged that call triggers,
     * which stops the rebuild from reformatting its own output.
     */
    private boolean selfChanging = false;

    public SBCardNumberEditText(Context context) {
        super(context);
        loadAttributes(null);
    }

    public SBCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public SBCardNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppLogger.debug("", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // An after count of 0 means characters are removed without replacement, so the cursor
        // belongs at the start of the removed range.
        if (after == 0) {
            this.isDeleting = true;
            this.cursorPosition = start;
        }
        else {
            this.cursorPosition = Selection.getSelectionStart(s);
        }
        AppLogger.debug("", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.selfChanging) {

            this.selfChanging = false;

            // Nudges the saved cursor by one toward the end of the rebuilt text: up when it lies
            // before the end, down when it lies past it.
            if (this.cursorPosition < s.length()) {
                this.cursorPosition++;
            }
            else if (this.cursorPosition > s.length()) {
                this.cursorPosition--;
            }

            this.setSelection(this.cursorPosition);
        }
        else {

            this.digits = this.stripSpaces(s.toString());

            // Four or fewer digits need no separator, so short input is left as typed.
            if (this.digits.length() > 4) {
                this.formatWithSpaces();
            }
        }
    }

    private void formatWithSpaces() {
        if (this == null || this.digits == null) {
            return;
        }

        StringBuilder original = new StringBuilder();

        for (int i = 0; i < this.digits.length(); i++) {

            char currChar = this.digits.charAt(i);
            original.append(currChar);

            int position = i + 1;
            // A space follows every fourth digit except the last: 9 digits give 1234 5678 9, while
            // 8 digits give 1234 5678 with no trailing space.
            if (((position % 4) == 0) && (position < this.digits.length())) {
                original.append("\u00A0");
            }
        }

        SpannableString newText = new SpannableString(original.toString());

        // set mark
        this.selfChanging = true;

        super.setText(newText, TextView.BufferType.SPANNABLE);

        if (this.isDeleting) {
            this.isDeleting = false;
            this.setSelection(this.cursorPosition);
        }
        else {
            this.setSelection(this.cursorPosition);
        }
    }

    private String stripSpaces(String textWithSpaces) {

        // Only no-break spaces are removed; any other characters pass through unchanged.
        return textWithSpaces.replace("\u00A0", "");
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        if (fontName != null) {
            Typeface typeface = AppUtils.getInstance().loadTypeface(getContext(), fontName);
            setTypeface(typeface);
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        // Loading the attributes only if we're not in preview mode
        if (!isInEditMode() && attrs != null) {
            try {
                TypedArray value = getContext().obtainStyledAttributes(attrs, R.styleable.CustomView);
                fontName = value.getString(0);
                if (fontName != null) {
                    Typeface typeface = AppUtils.getInstance().loadTypeface(getContext(), fontName);
                    setTypeface(typeface);
                }
                value.recycle();
            } catch (Exception e) {
                AppLogger.error(this.logTag, ".init()" + e.toString());
            }
        }
    }

    public String getCardNumber() {

        CharSequence text = this.getText();
        String textWithoutSpaces = this.stripSpaces(text.toString());
        return textWithoutSpaces;
    }
}
