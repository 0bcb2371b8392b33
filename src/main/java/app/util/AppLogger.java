/*
 * Thin static forwarding to android.util.Log. Each method writes one line and returns nothing, and
 * several names map to the same priority, so callers may use any of them.
 */
package app.util;

import android.util.Log;

/**
 * Log facade over android.util.Log. The level forms take an android.util.Log priority (3 debug,
 * 4 info, 6 error) and write under the app's tag; the other forms take the caller's tag.
 */
public class AppLogger {

    private static final String TAG = "Mena";

    public static void log(int level, String message) {
        // All three int forms end here, so logError(int, ...) logs at whatever level it is given,
        // not at error priority.
        Log.println(level, TAG, message);
    }

    public static void logAtLevel(int level, String message) {
        log(level, message);
    }

    public static void logError(int level, String message) {
        log(level, message);
    }

    public static void log(String tag, String message) {
        // Unlike the int forms, this one takes the caller's tag and always writes at debug
        // priority.
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDetail(String tag, String message) {
        // The only method here that writes at verbose priority.
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        // The only method here that writes at warning priority.
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, String message) {
        Log.e(tag, message);
    }
}
