/*
 * Changes both the typeface and the size used to measure and draw the span's text.
 */
package app.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in the given typeface at the given size in pixels (the sign-in and
 * sign-up link texts mix a light and a bold font).
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int textSize;

    public TypefaceSpan(Typeface typeface, int textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing and measuring use the same settings, so the text's laid-out width matches what
        // is drawn.
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // A null typeface leaves the paint's own typeface; the size is set either way.
        if (typeface != null)
            paint.setTypeface(typeface);
        // The size is in pixels, not sp, so the caller must convert it first.
        paint.setTextSize(textSize);
    }
}
