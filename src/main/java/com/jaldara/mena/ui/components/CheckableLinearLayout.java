/*
 * Lets a LinearLayout act as a Checkable, so a list or parent that checks it can drive state-list
 * drawables through android:state_checked. setChecked and toggle change the flag and refresh the
 * drawable state, and onCreateDrawableState adds the checked state to the array.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    /*
     *    ======================== Constructors ========================
     */
    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /*
     *    ======================== Start:Checkable Implementation ========================
     *
     *     A layout that is Checkable and reflects its check state in its drawable state.
     */

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean check) {
        // Only a real change refreshes, so repeated setChecked(true) calls do not rebuild the
        // drawable state.
        if (check != checked) {
            checked = check;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot gives mergeDrawableStates room to add state_checked; without the +1 the
        // array would have no space for it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
