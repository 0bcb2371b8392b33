/*
 * A horizontally scrolling row of amount choices shown as radio buttons. Labels come from a string
 * array attribute or from setLabels, and createButtons makes one SBAmountRadioButton per label,
 * then waits for a global layout pass. That pass fills the RadioGroup with widths taken from the
 * measured width. When collapsed, it shows the first three labels plus an options button at
 * position 3; checking that button expands to every label. The listener receives the checked label
 * index, or -1 for the expand tap.
 */
package com.jaldara.mena.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class SBAmountComponent extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener
{

    private RadioGroup radioGroup;
    private List<String> amountLabels;
    private ArrayList<SBAmountRadioButton> amountButtons;
    private boolean expanded;
    private int visibleCount; // how many buttons are visible right now
    /**
     * This is a child position in the RadioGroup that layoutButtons checks again on each pass; -1
     * means none.
     */
    private int checkedIndex = -1;
    private ViewTreeObserver layoutObserver;
    private boolean layoutDone;
    private AmountCheckListener listener;
    private Context context;
    private AttributeSet attributes;
    private Typeface typeface;

    public SBAmountComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.attributes = attrs;
        TypedArray a = null;
        try
        {
            // 0 is the fallback id. The font path has an attribute of its own.
            int defaultValue = 0;
            a = context.obtainStyledAttributes(attrs, R.styleable.SBAmountComponentAttrs);
            int textArrayResId = a.getResourceId(R.styleable.SBAmountComponentAttrs_amountValues, defaultValue);

            // Resource ids are positive, so the 0 fallback skips loading, and createButtons
            // returns early until setLabels supplies labels.
            if (textArrayResId > defaultValue)
            {
                this.loadLabelsFromArray(textArrayResId);
            }

            String fontPath = a.getString(R.styleable.SBAmountComponentAttrs_typefaceName);
            if (fontPath != null)
            {
                this.typeface = AppUtils.getInstance().loadTypeface(this.getContext(), fontPath);
            }
            a.recycle();

        } catch (Exception e)
        {
            // do nothing
        }

        radioGroup = new RadioGroup(this.context);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        addView(radioGroup);

        this.createButtons();
    }

    private void createButtons()
    {

        if (this.amountLabels == null)
        {
            return;
        }

        amountButtons = new ArrayList<SBAmountRadioButton>();
        for (int i = 0; i < this.amountLabels.size(); i++)
        {
            SBAmountRadioButton rb = new SBAmountRadioButton(context);
            amountButtons.add(rb);
        }
        // Buttons made by a later setLabels are laid out at the next layout pass, in place of
        // those shown.
        layoutDone = false;
        // Layout waits for a global layout pass because getWidth() is 0 before measurement, and
        // button widths are fractions of it.
        layoutObserver = getViewTreeObserver();

        if (layoutObserver.isAlive())
        {
            layoutObserver.addOnGlobalLayoutListener(this);
        }

    }

    private void loadLabelsFromArray(int resId)
    {
        String[] inputArray = getResources().getStringArray(resId);

        if (inputArray == null)
        {
            return;
        }

        amountLabels = new ArrayList<String>();
        for (int i = 0; i < inputArray.length; i++)
        {
            amountLabels.add(inputArray[i].toString());
        }
    }

    public void setLabels(String[] labels)
    {
        if (labels == null)
        {
            return;
        }
        amountLabels = new ArrayList<String>();
        for (int i = 0; i < labels.length; i++)
        {
            amountLabels.add(labels[i].toString());
        }
        this.createButtons();
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout()
    {
        // After the first pass, the next callback removes the listener, so each createButtons call
        // produces exactly one layoutButtons run.
        if (layoutDone)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else
            {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            return;
        }
        layoutDone = true;
        // Clearing first keeps repeated passes from adding the same buttons twice.
        radioGroup.removeAllViews();
        layoutButtons();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        View rb = group.findViewById(checkedId);
        // The tag is the label index set in layoutButtons; the options button is also tagged 3.
        int index = (Integer) rb.getTag();
        // While collapsed, index 3 can only be the options button, so the row is rebuilt with all
        // labels and -1 is reported. Once expanded, index 3 is a real amount, and expanded stays
        // true.
        if (index == 3 && !expanded)
        {
            expanded = true;
            radioGroup.removeAllViews();
            this.layoutButtons();
            index = -1;
        }
        if (listener != null)
        {
            listener.onAmountChecked(index);
        }
    }

    private void layoutButtons()
    {
        float factor;
        if (!expanded)
        {
            // Collapsed, four buttons fill the width at a quarter each; expanded uses about 2/9.
            // For a width of 720, that gives 180 and 159 pixels.
            factor = 0.25f;
        } else
        {
            factor = 0.222222f;
        }
        int buttonWidth = (int) (getWidth() * factor);

        for (int i = 0; i < amountButtons.size(); i++)
        {
            // When collapsed, position 3 gets a new options button and the loop stops, hiding
            // labels 3 and onward; with three or fewer labels, every label is shown.
            if (i != 3 || expanded)
            {
                SBAmountRadioButton button = amountButtons.get(i);
                button.setWidth(buttonWidth);
                button.setTypeface(typeface);
                button.setText(amountLabels.get(i));
                button.setTag(Integer.valueOf(i));
                radioGroup.addView(button);

            } else
            {
                SBAmountRadioButton lastButton =  new SBAmountRadioButton(context);
                lastButton.setWidth(buttonWidth);
                lastButton.setText(StarbucksApplication.appContext.getString(R.string.MB_TRANSFER_OPTIONS));
                lastButton.setTypeface(typeface);
                visibleCount = 4;
                lastButton.setTag(Integer.valueOf(i));
                radioGroup.addView(lastButton);
                break;
            }
        }

        if (checkedIndex != -1)
        {
            // Children are added in label order from 0, so the position matches the label index;
            // in collapsed mode, position 3 is the options button.
            View button = radioGroup.getChildAt(checkedIndex);
            if (button != null)
            {
                ((SBAmountRadioButton) button).setChecked(true);
            }
        }

        radioGroup.invalidate();
    }

    public interface AmountCheckListener
    {
        void onAmountChecked(int index);
    }

    /**
     * This only stores the position; the button is checked on the next layoutButtons run.
     */
    public void setIndexToCheck(int checkedIndex)
    {
        this.checkedIndex = checkedIndex;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // After detach, the group, labels, buttons and observer are all null.
        this.removeView(radioGroup);
        amountLabels = null;
        radioGroup = null;
        layoutObserver = null;
        amountButtons = null;
    }

    public void setISBAmountCheckChangeListener(AmountCheckListener listener)
    {
        this.listener = listener;
    }
}
