/*
 * Holds the filter selection in static memory, shared by all screens in the process and lost when
 * it ends. Reads and writes are synchronized on the class.
 */
package app.util;

import java.util.ArrayList;

/**
 * The store-feature filter codes chosen for this session (kept in memory), and when they were
 * chosen.
 */
public class SessionInfo {

    private static ArrayList<String> selectedCodes = new ArrayList<String>();
    private static long savedTime = 0;

    public static synchronized ArrayList<String> getFeatureCodes() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<String>(selectedCodes);
    }

    public static ArrayList<String> getSelectedCodes() {
        return getFeatureCodes();
    }

    public static ArrayList<String> getSelectedFilters() {
        return getFeatureCodes();
    }

    public static synchronized int getSelectedFilterCount() {
        return selectedCodes.size();
    }

    /** null counts as no selection. */
    public static synchronized void setSelectedCodes(ArrayList<String> codes) {
        // Copies the input, so later changes to the caller's list do not reach the stored codes.
        selectedCodes = codes == null ? new ArrayList<String>() : new ArrayList<String>(codes);
        // Stamped on every save, an empty selection included.
        savedTime = System.currentTimeMillis();
    }

    /** When the codes were last saved in ms; 0 when never or after clearFilters. */
    public static synchronized long getSavedTime() {
        return savedTime;
    }

    public static synchronized void clearFilters() {
        selectedCodes = new ArrayList<String>();
        // Resetting the time to 0 distinguishes a cleared selection from an empty one that was
        // saved.
        savedTime = 0;
    }
}
