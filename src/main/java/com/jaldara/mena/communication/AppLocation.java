/*
 * Wraps the system LocationManager, fetched once at construction, and reads the cached last fix
 * for a named provider. It never asks for fresh updates, so the result may be stale or absent.
 */
package com.jaldara.mena.communication;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position from one location provider (the launcher asks for GPS).
 */
public class AppLocation {

    private final LocationManager locationManager;

    /**
     * Keeps the service, so one instance can be reused for repeated lookups.
     */
    public AppLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Null when the provider has no fix or when the call throws.
     */
    public Location getLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            return null;
        }
    }
}
