/*
 * Stores one Country as Gson JSON under the country key of the UserData table. Every read parses
 * the JSON again. The code and currency getters return null while nothing is stored.
 */
package app.util;

import com.google.gson.Gson;
import com.jaldara.mena.response.bean.Country;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The signed-in user's country, kept as JSON beside the other user data, so it is gone after
 * sign-out like the rest.
 */
public class CountryCache {

    private static final String COUNTRY = "country";

    public static long store(Country country) {
        return CardDataStore.save(COUNTRY, new Gson().toJson(country));
    }

    public static long clear() {
        // Deletes the country row and then passes a null value to putSetting.
        return CardDataStore.save(COUNTRY, null);
    }

    /** null when no country is stored. */
    public static Country getCountry() {
        String json = SettingsDao.getSetting("UserData", COUNTRY);
        return json == null ? null : new Gson().fromJson(json, Country.class);
    }

    public static Country getSelectedCountry() {
        return getCountry();
    }

    public static String getCountryCode() {
        Country country = getCountry();
        return country == null ? null : country.getCountryCode();
    }

    public static String getCurrencyCode() {
        Country country = getCountry();
        return country == null ? null : country.getCurrencyCode();
    }

    public static String getCurrency() {
        return getCurrencyCode();
    }

    /** The Arabic symbol while the app shows Arabic and the country has one. */
    public static String getCurrencySymbol() {
        Country country = getCountry();
        if (country == null)
            return null;
        // Compares the whole locale tag, so only "ar-KW" picks the Arabic symbol; another Arabic
        // tag such as "ar-SA" gets the default symbol.
        if ("ar-KW".equals(LocaleHelper.getCurrentLocale()) && country.getCurrencySymbol_ar() != null)
            return country.getCurrencySymbol_ar();
        return country.getCurrencySymbol();
    }

    /** The three-letter code ("KWT") of a two-letter one ("KW"); null when unknown. */
    public static String lookupCountry(String countryCode) {
        try {
            // Locale accepts any string here. Only getISO3Country checks it, and it throws
            // MissingResourceException when no three-letter code exists.
            return new Locale("", countryCode).getISO3Country();
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
