/*
 * Integer ARGB color helpers. compositeColors lays the second color over the first by combining
 * alpha with a screen step and each color channel with an alpha-weighted average, and setAlpha
 * replaces a color's alpha byte.
 */
package app.util;

import android.graphics.Color;

public final class ColorMath
{
    private static final ThreadLocal<double[]> threadBuffer = new ThreadLocal<>();

    public static int compositeColors(int first, int second) {
        int sourceAlpha = Color.alpha(second);
        int destAlpha = Color.alpha(first);
        int a = screenChannel(destAlpha, sourceAlpha);
        int r = blendChannel(Color.red(first), destAlpha, Color.red(second), sourceAlpha, a);
        int g = blendChannel(Color.green(first), destAlpha, Color.green(second), sourceAlpha, a);
        int b = blendChannel(Color.blue(first), destAlpha, Color.blue(second), sourceAlpha, a);
        return Color.argb(a, r, g, b);
    }

    private static int screenChannel(int backdrop, int source) {
        // Result alpha is 255 minus the product of both transparencies; for example, two alphas of
        // 128 give 255 - 127*127/255 = 192.
        return 255 - ((255 - source) * (255 - backdrop)) / 255;
    }

    private static int blendChannel(int c1, int a1, int c2, int a2, int a) {
        if (a == 0) {
            return 0;
        }
        // A zero result alpha means both inputs are fully transparent, so returning 0 here avoids
        // dividing by zero.
        return (((c1 * a1) * (255 - a2)) + ((c2 * 255) * a2)) / (a * 255);
    }

    public static int setAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // The 0xFFFFFF mask keeps red, green and blue and drops the old alpha, and the range
            // check stops a bad alpha from spilling into the other bits.
            return (16777215 & color) | (alpha << 24);
        }
        throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
}
