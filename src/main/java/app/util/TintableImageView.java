/*
 * Contract for image views that accept a support tint list and PorterDuff tint mode, with matching
 * getters.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintableImageView {
    void setSupportImageTintList(ColorStateList tint);

    void setSupportImageTintMode(PorterDuff.Mode tintMode);

    ColorStateList getSupportImageTintList();

    PorterDuff.Mode getSupportImageTintMode();
}
