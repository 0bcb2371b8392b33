/*
 * Shows a card number either as given or masked to its last four digits, depending on a numeric
 * text type. The number is read from android:text at inflation and can be replaced through
 * setNewText.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class SBCardNumberShowingComponent extends CustomTextViewFont {

    private String cardNumber;
    private String maskChars = "\u2022\u2022\u2022\u2022";
    private String separator = "\u2002"; // en space
    /**
     * Starts at -1, which matches no case in updateText, so updateText leaves the text untouched
     * until setTextType is followed by setNewText.
     */
    private int textType = -1;
    private String maskedText;

    public SBCardNumberShowingComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });

        this.cardNumber = a.getString(0);
        a.recycle();

        this.updateText();
    }

    public void setTextType(int textType) {

        this.textType = textType;
    }

    public void setNewText(String newText) {

        this.cardNumber = newText;
        this.updateText();
    }

    // 100 shows the masked number; 101 and 102 show the number as given
    private void updateText() {
        if (this.textType == 100) {
            this.buildMaskedNumber();
            this.setText(this.maskedText);
        }
        else if (this.textType == 101 ||
                this.textType == 102) {
            this.setText(this.cardNumber);
        }
    }


    private void buildMaskedNumber() {
        // Masks only numbers of exactly 16 characters, so 1234567812345678 becomes three mask
        // groups followed by 5678; any other length leaves maskedText as it was.
        if (this.cardNumber != null && this.cardNumber.length() == 16) {
            this.maskedText = this.maskChars + this.separator
                    + this.maskChars + this.separator
                    + this.maskChars + this.separator
                    + cardNumber.substring(12, 16);
        };
    }
}
