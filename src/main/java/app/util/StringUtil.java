/*
 * Provides static null-aware string tests.
 */
package app.util;

public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String text) {
        // trim removes all characters up to and including the space, so "\t\n" counts as blank.
        return text == null || text.trim().length() == 0;
    }
}
