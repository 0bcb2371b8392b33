/*
 * Prepares the configuration loader in one call by handing it the context first and then switching
 * it on or off. Each call repeats both steps in that order.
 */
package util;

import android.content.Context;

import app.util.ConfigLoader;

/**
 * Sets up the configuration loader with the application context, switched on or off (the
 * Application sets it up switched off; the launcher switches it on).
 */
public class AppInitializer {

    public static void setup(Context context, boolean enabled) {
        ConfigLoader.init(context);
        ConfigLoader.setEnabled(enabled);
    }
}
