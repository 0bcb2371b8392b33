/*
 * Stores applied store searches in an SQLite table through the database shared from
 * DatabaseHolder. Saving a text deletes its earlier row first, so each text appears once and its
 * time moves to now. Reads return rows by time, newest first.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The applied store searches (table AppliedSearches), one row per search text, newest first.
 */
public class LastSearchStore extends DatabaseHolder {

    private static final String TABLE = "AppliedSearches";

    /** Records a search, or moves an earlier one with the same text to now. */
    public static long saveSearch(String name) {
        // Deleting before inserting keeps one row per text. For example, saving "mall" twice
        // leaves one row with the later time.
        database.delete(TABLE, "name=?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The query column always holds the same text as the name.
        values.put("query", name);
        values.put("time", System.currentTimeMillis());
        // Returns the new row id, or -1 when the insert fails.
        return database.insert(TABLE, null, values);
    }

    public static long saveLastSearch(String query) {
        return saveSearch(query);
    }

    public static ArrayList<LastSearchInfo> getSearches() {
        ArrayList<LastSearchInfo> searches = new ArrayList<LastSearchInfo>();
        // Ordering by time DESC lists the newest search first. An empty table gives an empty list.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            searches.add(read(cursor));
        }
        cursor.close();
        return searches;
    }

    /** The newest search, or null when there is none. */
    public static LastSearchInfo getLastSearch() {
        // The limit "1" reads only the newest row.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, "time DESC", "1");
        LastSearchInfo search = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        return search;
    }

    private static LastSearchInfo read(Cursor cursor) {
        return new LastSearchInfo(cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("query")),
                cursor.getLong(cursor.getColumnIndex("time")));
    }

    /** Returns the number of rows deleted. */
    public static long clearTable(String tableName) {
        // Deletes every row of the named table, whichever table that is.
        return database.delete(tableName, null, null);
    }
}
