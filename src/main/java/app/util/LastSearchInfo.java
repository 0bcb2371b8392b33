/*
 * Holds one saved search as an immutable value, built by LastSearchStore from a table row.
 */
package app.util;

/**
 * One applied store search: the text shown, the query it ran, and when (ms).
 */
public class LastSearchInfo {

    private final String name;
    private final String query;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives when the search is saved.
     */
    private final long time;

    public LastSearchInfo(String name, String query, long time) {
        this.name = name;
        this.query = query;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public long getTime() {
        return time;
    }
}
