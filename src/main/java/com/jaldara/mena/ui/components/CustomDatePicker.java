package com.jaldara.mena.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

public class CustomDatePicker extends DatePicker
{
    public CustomDatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Colours the selection dividers and the number text of the month, day and year spinners.
     */
    public void setColor(int color)
    {
        applyDividerColor(color);
        setPickerTextColor(color);
    }

    /**
     * Each reflection step catches its own checked exception and leaves its value null when the
     * lookup fails. Without the id class, or without the three spinners (calendar mode), nothing is
     * coloured.
     */
    private void applyDividerColor(int color)
    {
        Class<?> idClass = null;
        try
        {
            // The spinner ids live in the platform's internal R class, not in the public
            // android.R.
            idClass = Class.forName("com.android.internal.R$id");
        }
        catch (ClassNotFoundException e)
        {
            return;
        }

        Field field = null;
        try
        {
            // get obj field month
            field = idClass.getField("month");
        }
        catch (NoSuchFieldException e1)
        {
        }

        NumberPicker monthPicker = null;
        try
        {
            // get view
            monthPicker = ((NumberPicker) findViewById(field.getInt(null)));
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }

        Field dayField = null;
        try
        {
            dayField = idClass.getField("day");
        }
        catch (NoSuchFieldException e2)
        {
        }

        NumberPicker dayPicker = null;
        try
        {
            dayPicker = ((NumberPicker) findViewById(dayField.getInt(null)));
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }

        Field yearField = null;
        try
        {
            yearField = idClass.getField("year");
        }
        catch (NoSuchFieldException e3)
        {
        }

        NumberPicker yearPicker = null;
        try
        {
            yearPicker = ((NumberPicker) findViewById(yearField.getInt(null)));
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        if (monthPicker == null || dayPicker == null || yearPicker == null)
        {
            return;
        }

        Class<?> numberPickerClass = null;
        try
        {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        }
        catch (ClassNotFoundException e)
        {
        }

        java.lang.reflect.Field selectionDivider = null;
        try
        {
            // getDeclaredField is needed because mSelectionDivider is private, and setAccessible
            // must be called before it is written.
            selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
        }
        catch (NoSuchFieldException e1)
        {
        }

        try
        {
            // set obj value
            selectionDivider.setAccessible(true);
            // Each spinner gets its own ColorDrawable instance.
            selectionDivider.set(monthPicker, new ColorDrawable(color));
            selectionDivider.set(dayPicker, new ColorDrawable(color));
            selectionDivider.set(yearPicker, new ColorDrawable(color));
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (Resources.NotFoundException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
    }

    /**
     * Walks the spinner layout: child 0 of this view, then its child 0, then three NumberPickers
     * in order. It stops at the first of the three that is not a NumberPicker.
     */
    private void setPickerTextColor(int color)
    {
        // get 'main' linear layout which holds the 'container'
        LinearLayout mainLayout = (LinearLayout) this.getChildAt(0);
        if (null != mainLayout)
        {
            // get container linear-layout which holds 3 number-picker views
            LinearLayout containerLayout = (LinearLayout) mainLayout.getChildAt(0);
            if (null != containerLayout)
            {
                // try to access each of the three number picker views
                for (int i = 0; i < 3; i++)
                {
                    // Other layouts, such as calendar mode, have no number pickers here.
                    if (!(containerLayout.getChildAt(i) instanceof NumberPicker))
                    {
                        return;
                    }
                    NumberPicker np = (NumberPicker) containerLayout.getChildAt(i);

                    // for-each child of number picker, set the text-views to a new color
                    for (int j = 0; j < np.getChildCount(); j++)
                    {
                        View child = np.getChildAt(j);
                        if (null != child)
                        {
                            if (child instanceof TextView)
                            {
                                final TextView textView = (TextView) child;

                                // set text color
                                textView.setTextColor(color);

                                // set action on text
                                textView.setOnEditorActionListener(new TextView.OnEditorActionListener()
                                {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                                    {
                                        textView.setTextColor(color);
                                        return false;
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
