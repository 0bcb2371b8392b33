/*
 * A RadioButton styled for the amount row: a selector background, transparent button and compound
 * drawables that hide the radio circle, centred black-free text colour from resources, and no
 * padding. Its layout params wrap width and match the group's height, and SBAmountComponent later
 * fixes the width.
 */
package com.jaldara.mena.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldara.mena.R;

public class SBAmountRadioButton extends RadioButton
{
    @SuppressLint("NewApi")
    public SBAmountRadioButton(Context context)
    {
        super(context);

        this.setBackgroundResource(R.drawable.amount_background_selector);
        this.setButtonDrawable(R.drawable.radio_transparent);
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_transparent,
                R.drawable.radio_transparent, R.drawable.radio_transparent, R.drawable.radio_transparent);
        this.setTextColor(this.getResources().getColor(R.color.starbucks_list_text_color));
        this.setGravity(Gravity.CENTER);
        // setTextAlignment exists only from API 17, so older versions rely on the gravity set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.setTextAlignment(RadioButton.TEXT_ALIGNMENT_CENTER);
        }
        this.setPadding(0, 0, 0, 0);
        // With WRAP_CONTENT width, the setWidth call made by SBAmountComponent fixes each button
        // to the computed pixel width.
        this.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));

    }

}
