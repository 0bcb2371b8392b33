/*
 * Static accessors over the key/value UserData table. Each setter turns its value into text and
 * calls save, which deletes the key's row and then inserts a new one. Each getter reads the key
 * back through SettingsDao. Booleans and numbers are stored as their String.valueOf text. Derived
 * checks combine stored flags; for example, shouldSkipLaunch needs both the signed-in flag and the
 * passcode flag.
 */
package app.util;

import android.database.DatabaseUtils;

import com.jaldara.mena.jni.SecurityImplNative;

/**
 * The user and session state, one encrypted key/value row per value in the UserData table.
 * Signing out clears the table (AppHelper.clearDatabaseTables), so every reader then sees the
 * signed-out state. Setters return the new row id, or a negative value on failure.
 */
public class CardDataStore extends SettingsDao {

    /**
     * The table name is shared with CountryCache, which writes its own key here through save.
     */
    private static final String TABLE = "UserData";
    private static final String SIGNED_IN = "signedIn";
    private static final String CUSTOMER_ID = "customerId";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String DEVICE_ID = "deviceId";
    private static final String SESSION_KEY = "sessionKey";
    private static final String SERVER_TIMESTAMP = "serverTimestamp";
    private static final String LOCAL_SYNC_TIME = "localSyncTime";
    private static final String PASSCODE = "passcode";
    private static final String PASSCODE_ENABLED = "passcodeEnabled";
    private static final String QR_ENABLED = "qrEnabled";
    private static final String NOTIFICATION_COUNT = "notificationCount";
    private static final String TRANSFER_CARD_NUMBER = "transferCardNumber";
    private static final String TRANSFER_CARD_DETAILS = "transferCardDetails";

    /** Replaces the row of key, so each key holds one value. */
    static long save(String key, String value) {
        try {
            // The table has no unique constraint on key, so deleting first is what keeps one row
            // per key. If the delete throws, -1 is returned and nothing is written.
            DatabaseHelper.getDatabase().delete(TABLE, "key=?", new String[]{key});
        } catch (Exception e) {
            AppLogger.e("CardDataStore", "Exception clearing " + key);
            return -1;
        }
        // putSetting's row id or failure value is passed through unchanged as save's result.
        return putSetting(TABLE, key, value);
    }

    // Signed-in flag

    public static long setSignedIn(boolean signedIn) {
        // Stored as the text "true" or "false".
        return save(SIGNED_IN, String.valueOf(signedIn));
    }

    public static boolean isSignedIn() {
        return getBooleanSetting(TABLE, SIGNED_IN);
    }

    /** The session is kept until sign-out, so the stored email goes with every request. */
    public static boolean isRemembered() {
        // Reads the same flag as isSignedIn, so both turn false together.
        return isSignedIn();
    }

    /** True once anything is stored, i.e. after the first launch's setup and until sign-out. */
    public static boolean hasCardData() {
        // Counts rows of every key, so any single stored value, such as the device id, makes this
        // true.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), TABLE) > 0;
    }

    /** True once sign-in has stored the country's default store location (AppPrefs). */
    public static boolean useDefaultStoreLocation() {
        // Reads AppPrefs, not the UserData table.
        return !android.text.TextUtils.isEmpty(AppPrefs.getDefaultStoreLocation());
    }

    /** True while the passcode screen is due before the home screen: signed in with a passcode. */
    public static boolean shouldSkipLaunch() {
        return isSignedIn() && isSecure();
    }

    // Customer id (-1 when none)

    public static long setCustomerId(long customerId) {
        // Stored as decimal text, for example 1042 as "1042", and read back through
        // getLongSetting.
        return save(CUSTOMER_ID, String.valueOf(customerId));
    }

    public static long getCustomerId() {
        return getLongSetting(TABLE, CUSTOMER_ID);
    }

    // Account

    public static long setStoredEmail(String email) {
        return save(EMAIL, email);
    }

    public static String getStoredEmail() {
        return getSetting(TABLE, EMAIL);
    }

    public static long setSavedPassword(String password) {
        return save(PASSWORD, password);
    }

    // Device and session

    public static long setStoredDeviceId(String deviceId) {
        return save(DEVICE_ID, deviceId);
    }

    public static String getStoredDeviceId() {
        return getSetting(TABLE, DEVICE_ID);
    }

    public static long setSessionKey(String sessionKey) {
        return save(SESSION_KEY, sessionKey);
    }

    public static String getSessionKey() {
        return getSetting(TABLE, SESSION_KEY);
    }

    public static long setServerTimestamp(long timestamp) {
        // The server timestamp and the local sync time are stored under separate keys, so writing
        // one never replaces the other.
        return save(SERVER_TIMESTAMP, String.valueOf(timestamp));
    }

    public static long getServerTimestamp() {
        return getLongSetting(TABLE, SERVER_TIMESTAMP);
    }

    public static long setLocalSyncTime(long time) {
        return save(LOCAL_SYNC_TIME, String.valueOf(time));
    }

    public static long getLocalSyncTime() {
        return getLongSetting(TABLE, LOCAL_SYNC_TIME);
    }

    // Passcode

    /**
     * Stores the passcode in the form the passcode screens compare with: encrypted with the
     * application key, as text.
     */
    public static long savePasscode(String passcode) {
        // getBytes uses the platform's default charset. A null iv selects ECB, so the same
        // passcode always gives the same stored text, which lets the screens compare the stored
        // and entered values directly.
        byte[] encrypted = Encryptor.encrypt(passcode.getBytes(),
                SecurityImplNative.getInstance().getApplicationKey(), null);
        // The encrypted result is Base64 text returned as bytes, so new String restores that same
        // text.
        return save(PASSCODE, new String(encrypted));
    }

    public static String getStoredPasscode() {
        return getSetting(TABLE, PASSCODE);
    }

    public static long setPasscodeEnabled(boolean enabled) {
        return save(PASSCODE_ENABLED, String.valueOf(enabled));
    }

    public static boolean isSecure() {
        return getBooleanSetting(TABLE, PASSCODE_ENABLED);
    }

    public static boolean isQrEnabled() {
        return getBooleanSetting(TABLE, QR_ENABLED);
    }

    // Unread inbox messages (-1 when unknown)

    public static long setUnreadCount(long count) {
        // A value of -1 is stored like any other count, as the text "-1".
        return save(NOTIFICATION_COUNT, String.valueOf(count));
    }

    public static long getUnreadCount() {
        return getLongSetting(TABLE, NOTIFICATION_COUNT);
    }

    // Cards picked for a balance transfer, as JSON

    /** The CardDetails (number and PIN) of the card to transfer from. */
    public static long saveCardNumber(String cardDetailsJson) {
        // The names cross over: saveCardNumber writes the CardDetails JSON under
        // TRANSFER_CARD_NUMBER, and getCardDetailsJson reads it back.
        return save(TRANSFER_CARD_NUMBER, cardDetailsJson);
    }

    public static String getCardDetailsJson() {
        return getSetting(TABLE, TRANSFER_CARD_NUMBER);
    }

    /** The GetCardDetailClient of the card to transfer from. */
    public static long saveCardDetails(String cardJson) {
        // Written under TRANSFER_CARD_DETAILS and read back by getCardJson. The two transfer keys
        // are saved independently, so one may exist without the other.
        return save(TRANSFER_CARD_DETAILS, cardJson);
    }

    public static String getCardJson() {
        return getSetting(TABLE, TRANSFER_CARD_DETAILS);
    }
}
