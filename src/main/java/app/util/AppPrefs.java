/*
 * Saves and reads app-wide settings as key/value pairs in one private SharedPreferences file named
 * "SB_PREFERENCES", opened through the application's static appContext. Each setter opens an
 * editor, writes one key (two for the timeout message) and calls commit(). Each getter returns a
 * fixed default when its key has never been written. Only the session-timeout methods check for a
 * null appContext; every other method calls it directly and throws NullPointerException if it is
 * not set yet.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppPrefs {

    public static void setFcmRegistrationId(String fcmRegistrationId) {
        // commit() writes the change to storage synchronously on the calling thread before
        // returning, unlike apply(); its boolean result is not checked.
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FCM_REGISTRATION_ID", fcmRegistrationId);
        editor.commit();
    }

    public static String getFcmRegistrationId() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Returns an empty string when no id has been stored yet.
        return prefs.getString("FCM_REGISTRATION_ID", "");
    }


    public static void setAppPaused(boolean isAppPaused) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_APP_PAUSED", isAppPaused);
        editor.commit();
    }

    public static boolean isAppPaused() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to false, so before any setAppPaused call the app counts as not paused.
        return prefs.getBoolean("IS_APP_PAUSED", false);
    }

    public static void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_FIRST_LAUNCH", isFirstLaunch);
        editor.commit();
    }

    public static boolean isFirstLaunch() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install with no stored key reports a first launch until
        // setFirstLaunch(false) has been written.
        return prefs.getBoolean("IS_FIRST_LAUNCH", true);
    }

    public static void setSessionTimeout(boolean isSessionTimedout) {
        // Returns without writing anything when the application context is not set yet, instead of
        // throwing.
        if (StarbucksApplication.appContext == null) {
            return;
        }
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("session_timeout", isSessionTimedout);
        editor.commit();
    }

    public static boolean isSessionTimeout() {
        if (StarbucksApplication.appContext == null) {
            // With no context the stored flag can't be read, so this reports no timeout.
            return false;
        }

        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        return prefs.getBoolean("session_timeout", false);
    }

    public static void setTimeoutMessage(Operation operation) {
        if (StarbucksApplication.appContext == null) {
            return;
        }

        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Both values come from the operation, which must be non-null; getTimeoutInfo reads them
        // back under the same two keys.
        editor.putString("timeout_message", operation.getError());
        editor.putString("timeout_title", operation.getErrorTitle());
        editor.commit();
    }

    public static HashMap<String,String> getTimeoutInfo() {
        if (StarbucksApplication.appContext == null) {
            // Callers must handle null here; when a context exists, the map always holds both
            // keys, with empty strings for values never stored.
            return null;
        }

        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        String title = prefs.getString("timeout_title", "");
        String message = prefs.getString("timeout_message", "");
        HashMap<String, String> errorInfo = new HashMap<>();
        errorInfo.put("timeout_title", title);
        errorInfo.put("timeout_message", message);
        return errorInfo;
    }

    public static String setBalance(String balance) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BALANCE", balance);
        editor.commit();
        // Returns its argument unchanged, so a call can be used inline as the stored value.
        return balance;
    }

    /**
     * Returns the stored time; defaults to the epoch formatted as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // SimpleDateFormat uses the device's default time zone, so the default string is
        // "1970-01-01 00:00:00" only in UTC; at UTC+4 it reads "1970-01-01 04:00:00".
        date.setTime(0);


        return prefs.getString("TIME" ,format.format(date));
    }

    public static String setTime(String time) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The string is stored as given with no format check, so getTime returns whatever was
        // passed here, not necessarily in "yyyy-MM-dd HH:mm:ss" form.
        editor.putString("TIME", time);
        editor.commit();
        return time;
    }

    public static String getCountry() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        return prefs.getString("COUNTRY", "");
    }

    public static String setCountry(String country) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("COUNTRY", country);
        editor.commit();
        return country;
    }

    public static int getDuration() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Returns 0 when no duration has been stored.
        return prefs.getInt("DURATION", 0);
    }

    public static int setDuration(int duration) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("DURATION", duration);
        editor.commit();
        return duration;
    }
    public static String getUserCountry() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // USER_COUNTRY is a separate key from COUNTRY, so setCountry and setUserCountry never
        // overwrite each other.
        return prefs.getString("USER_COUNTRY", "");
    }

    public static String setUserCountry(String countryName) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_COUNTRY", countryName);
        editor.commit();
        return countryName;
    }

    public static void setCheckContact(boolean isCheckContact) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_CHECK_CONTACT", isCheckContact);
        editor.commit();
    }

    public static boolean isCheckContact() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        return prefs.getBoolean("IS_CHECK_CONTACT", false);
    }

    public static void setCheckLocation(boolean isCheckLocation) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_CHECK_LOCATION", isCheckLocation);
        editor.commit();
    }

    public static void setCheckPhone(boolean isCheckPhone) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_CHECK_PHONE", isCheckPhone);
        editor.commit();
    }

    public static void setStoresLastVisitTime(long time) {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("STORES_LAST_VISIT_TIME", time);
        editor.commit();
    }

    public static long getStoresLastVisitTime() {
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Returns 0 when no visit time has been stored.
        return prefs.getLong("STORES_LAST_VISIT_TIME", 0);
    }


    public static void setLastSearchLocation(String cityName){
        // Logs the new value at level 3 before writing it.
        AppLogger.log(3, "ss: setCityNameWhenLastZoomOrPan  store location " + cityName);
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MANUALLY_LAST_SEARCH", cityName);
        editor.commit();
    }

    public static String getLastSearchLocation(){
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Reads the key twice, once for the log line and once for the return value; both reads
        // fall back to an empty string.
        AppLogger.log(3, "ss: getCityNameWhenLastZoomOrPan  store location " + prefs.getString("MANUALLY_LAST_SEARCH", ""));
        return prefs.getString("MANUALLY_LAST_SEARCH", "");
    }

    public static void setDefaultStoreLocation(String cityName){
        AppLogger.log(3, "ss: setDefaultStoreLocation  store location " + cityName);
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DEFAULT_STORE_LOCATION", cityName);
        editor.commit();
    }

    public static String getDefaultStoreLocation(){
        SharedPreferences prefs = StarbucksApplication.appContext.getSharedPreferences("SB_PREFERENCES", Context.MODE_PRIVATE);
        // Same pattern as getLastSearchLocation: one read for logging at level 3, one for the
        // result, empty string when unset.
        AppLogger.log(3, "ss: getDefaultStoreLoaction  store location " + prefs.getString("DEFAULT_STORE_LOCATION", ""));
        return prefs.getString("DEFAULT_STORE_LOCATION", "");
    }
}
