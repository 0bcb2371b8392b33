/*
 * Keeps the app's locale tags in private SharedPreferences, written with commit, and applies the
 * current tag to the default Locale and the app resources. getCurrentLocale picks the sticky tag
 * first, then the saved tag captured by the last setLocale, and then the saved tag read from
 * storage.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jaldara.mena.StarbucksApplication;

import java.util.Locale;

/**
 * The app's locale as a tag ("en-US" or "ar-KW"). The sticky locale is the one set for this
 * start (the first launch sets it from the resources' direction); the saved locale is the user's
 * choice, which the launcher makes the current one on the next start by clearing the sticky one.
 */
public class LocaleHelper {

    private static final String PREFERENCES = "SB_PREFERENCES";
    private static final String STICKY_LOCALE = "STICKY_LOCALE";
    private static final String SAVED_LOCALE = "SAVED_LOCALE";
    private static final String LOCALE_INITIALIZED = "LOCALE_INITIALIZED";
    /** The saved locale when the sticky one was last set or cleared: the one this start shows without it. */
    private static String startLocale;

    private static SharedPreferences prefs() {
        return StarbucksApplication.appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** null clears the sticky locale. */
    public static void setLocale(String locale) {
        // The saved tag is read before the sticky tag changes. For example, with "ar-KW" saved,
        // setLocale(null) keeps "ar-KW", and a later saveLocale("en-US") does not change what this
        // run shows.
        startLocale = getSavedLocale();
        // commit writes synchronously, so the next read in this process already sees the value.
        prefs().edit().putString(STICKY_LOCALE, locale).commit();
    }

    public static void saveLocale(String locale) {
        prefs().edit().putString(SAVED_LOCALE, locale).commit();
    }

    public static String getSavedLocale() {
        return prefs().getString(SAVED_LOCALE, null);
    }

    /**
     * The locale this run shows: the sticky one, else the one saved when this start cleared it (a
     * choice saved since shows from the next start); null before the first launch set either.
     */
    public static String getCurrentLocale() {
        String sticky = prefs().getString(STICKY_LOCALE, null);
        return sticky != null ? sticky : startLocale != null ? startLocale : getSavedLocale();
    }

    public static String getLocale() {
        return getCurrentLocale();
    }

    /** The language part of the current locale ("en", "ar"); "en" when none is set. */
    public static String getLanguageCode() {
        String locale = getCurrentLocale();
        // Locale.forLanguageTag("ar-KW").getLanguage() gives "ar".
        return locale == null ? "en" : Locale.forLanguageTag(locale).getLanguage();
    }

    /** The device's own country ("KW", "US"), whatever locale the app shows. */
    public static String getLocaleCountry() {
        // Reads the system resources, which applyLocale does not change.
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }

    /** Makes the current locale the default and the app resources' locale. */
    public static void applyLocale() {
        String tag = getCurrentLocale();
        // With no tag set, nothing is changed and the device locale stays in effect.
        if (tag == null)
            return;
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        Resources resources = StarbucksApplication.appContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Only the application context's resources are updated. Activities created earlier keep
        // their own configuration.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isLocaleInitialized() {
        return prefs().getBoolean(LOCALE_INITIALIZED, false);
    }

    public static void setLocaleInitialized(boolean initialized) {
        prefs().edit().putBoolean(LOCALE_INITIALIZED, initialized).commit();
    }
}
