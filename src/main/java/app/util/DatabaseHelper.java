/*
 * A lazily created single helper opened with the application context. getDatabase returns its
 * writable connection, which the helper keeps open and reuses across calls. onCreate builds all
 * five tables the first time the database is opened.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldara.mena.StarbucksApplication;

/**
 * Owns the app's SQLite database. Every column is TEXT and, apart from the search and inbox
 * tables, holds Encryptor text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mena.db";
    /**
     * onUpgrade does nothing, so changing this number alone leaves existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(StarbucksApplication.appContext);
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase() {
        // The first call creates the file and runs onCreate, so that caller may block on disk
        // work.
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One profile per customer: the profile the server sends later replaces the one stored at sign-in.
        db.execSQL("CREATE TABLE UserProfile (customerAccountStatus TEXT, emailAddress TEXT, firstName TEXT,"
                + " lastName TEXT, middleName TEXT, customerId TEXT UNIQUE ON CONFLICT REPLACE, addressLine1 TEXT, addressLine2 TEXT,"
                + " country TEXT, mobilePhoneNumber TEXT, password TEXT, subscriptionForNews TEXT,"
                + " subscriptionForPartnersNewsAndPromotion TEXT, prefferedLanguage TEXT)");
        // One card per customer: storing a card again (a refresh) replaces the row getLoyaltyCard reads.
        db.execSQL("CREATE TABLE LoyaltyCard (artworkURL TEXT, balance TEXT, balanceAsOfDate TEXT, cardDesignId TEXT,"
                + " cardNumber TEXT, cashBalanceMinimumLimit TEXT, currencyIsoCode TEXT, customerId TEXT UNIQUE ON CONFLICT REPLACE,"
                + " expiryDate TEXT, points TEXT, registrationDate TEXT, status TEXT, thresholdForPrimaryAction TEXT)");
        // key has no constraint here; CardDataStore deletes before it inserts to keep one row per
        // key.
        db.execSQL("CREATE TABLE UserData (key TEXT, value TEXT)");
        // Unlike the TEXT-only tables, time here is an INTEGER column.
        db.execSQL("CREATE TABLE AppliedSearches (name TEXT, query TEXT, time INTEGER)");
        // An INTEGER PRIMARY KEY aliases the rowid, so inserting an id that already exists fails
        // unless the insert asks to replace.
        db.execSQL("CREATE TABLE InboxMessages (id INTEGER PRIMARY KEY, title TEXT, subHead TEXT, summary TEXT,"
                + " artworkURL TEXT, inDate INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
