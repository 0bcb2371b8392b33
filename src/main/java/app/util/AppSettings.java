/*
 * Keeps one process-wide flag in memory. load and save copy it from and to the preferences store,
 * and every access is synchronized on the single instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldara.mena.StarbucksApplication;

/**
 * App settings loaded when the application is created and saved when it terminates, in the private
 * "SETTINGS2" preferences. isEnabled gates the QR background launcher and is on until saved off.
 */
public class AppSettings {
    private static AppSettings instance;

    private boolean enabled = true;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public synchronized void load() {
        // A missing ENABLED key reads as true, which matches the field's starting value.
        enabled = getPreferences().getBoolean("ENABLED", true);
    }

    public synchronized void save() {
        // commit writes synchronously and blocks the caller until the disk write is done.
        getPreferences().edit().putBoolean("ENABLED", enabled).commit();
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    private SharedPreferences getPreferences() {
        return StarbucksApplication.appContext.getSharedPreferences("SETTINGS2", Context.MODE_PRIVATE);
    }
}
