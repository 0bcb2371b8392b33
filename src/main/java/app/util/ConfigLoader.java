/*
 * Keeps a static application context and an enabled flag, both written under the class lock.
 */
package app.util;

import android.content.Context;

/**
 * Configuration loader set up with the application context when the app starts; the Application
 * switches it off right after. Nothing in the code reads more from it.
 */
public class ConfigLoader {
    private static Context context;
    private static boolean enabled = true;

    public static synchronized void init(Context context) {
        // Storing the application context keeps the field from holding an Activity beyond its
        // life.
        ConfigLoader.context = context.getApplicationContext();
    }

    public static synchronized void setEnabled(boolean enabled) {
        ConfigLoader.enabled = enabled;
    }
}
