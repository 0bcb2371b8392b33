package app.util;

import android.database.sqlite.SQLiteDatabase;

public class ConfigHolder {

    protected static AppConfig config;
    protected static SQLiteDatabase database;

    static {
        // Set once, when this class is first initialized.
        config = AppConfig.getInstance();
        database = config.getWritableDatabase();
    }
}
