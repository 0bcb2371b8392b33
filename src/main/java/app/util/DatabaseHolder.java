package app.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives subclasses one shared helper and its writable connection as static fields.
 */
public class DatabaseHolder {

    protected static DatabaseHelper helper;
    protected static SQLiteDatabase database;

    static {
        // Set once, when this class is first initialized.
        helper = DatabaseHelper.getInstance();
        // Opening here runs onCreate on first use of the database.
        database = helper.getWritableDatabase();
    }
}
