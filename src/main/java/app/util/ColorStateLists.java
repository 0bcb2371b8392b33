/*
 * Resolves theme color attributes into plain colors or ColorStateLists, and derives a disabled
 * color from them. Each lookup writes the attribute id into a shared one-element array, reads it
 * through a TintTypedArray and recycles that array in a finally block. getDisabledColor uses the
 * disabled state of a stateful list when there is one. Otherwise it scales the resolved color's
 * alpha by the theme's disabledAlpha, read into a per-thread TypedValue.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.TintTypedArray;
import android.util.TypedValue;

class ColorStateLists {
    /**
     * Serves as the attribute array for every lookup; its single slot is overwritten before each
     * obtainStyledAttributes call.
     */
    private static final int[] singleStateArray;
    private static final ThreadLocal<TypedValue> tempValueHolder;

    static final int[] DISABLED_STATE_SET;
    static final int[] FOCUSED_STATE_SET;
    static final int[] ACTIVATED_STATE_SET;
    static final int[] PRESSED_STATE_SET;
    static final int[] CHECKED_STATE_SET;
    static final int[] SELECTED_STATE_SET;
    static final int[] NOT_PRESSED_OR_FOCUSED_STATE_SET;
    static final int[] EMPTY_STATE_SET;

    static {
        tempValueHolder = new ThreadLocal<>();
        singleStateArray = new int[1];
        // A negative attribute id matches when that state is absent, so this set means not
        // enabled.
        DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
        FOCUSED_STATE_SET = new int[]{android.R.attr.state_focused};
        ACTIVATED_STATE_SET = new int[]{android.R.attr.state_activated};
        PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
        CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
        SELECTED_STATE_SET = new int[]{android.R.attr.state_selected};
        NOT_PRESSED_OR_FOCUSED_STATE_SET = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        EMPTY_STATE_SET = new int[0];
    }

    public static int resolveColorAttr(Context context, int resid) {
        singleStateArray[0] = resid;
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, null, singleStateArray);
        try {
            // Yields 0 when the attribute is missing or is not a color.
            int color = array.getColor(0, 0);
            return color;
        } finally {
            array.recycle();
        }
    }

    public static ColorStateList getColorStateList(Context context, int resid) {
        singleStateArray[0] = resid;
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, null, singleStateArray);
        try {
            ColorStateList colorStateList = array.getColorStateList(0);
            return colorStateList;
        } finally {
            array.recycle();
        }
    }

    public static int getDisabledColor(Context context, int resid) {
        ColorStateList list = getColorStateList(context, resid);
        // Only a stateful list has a distinct disabled color; a plain list or null falls through
        // to the alpha path.
        if (list != null && list.isStateful()) {
            return list.getColorForState(DISABLED_STATE_SET, list.getDefaultColor());
        }
        TypedValue tempValue = getTempValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tempValue, true);
        // For example, a color with alpha 255 and a disabledAlpha of 0.5 gives round(127.5) = 128
        // as the new alpha passed to ColorMath.setAlpha.
        return getColorWithAlpha(context, resid, tempValue.getFloat());
    }

    /**
     * Creates one TypedValue per thread on first use and returns that same instance on later calls
     * from the thread.
     */
    private static TypedValue getTempValue() {
        TypedValue typedValue = tempValueHolder.get();
        if (typedValue != null) {
            return typedValue;
        }
        typedValue = new TypedValue();
        tempValueHolder.set(typedValue);
        return typedValue;
    }

    static int getColorWithAlpha(Context context, int resid, float alpha) {
        int color = resolveColorAttr(context, resid);
        return ColorMath.setAlpha(color, Math.round(((float) Color.alpha(color)) * alpha));
    }
}
