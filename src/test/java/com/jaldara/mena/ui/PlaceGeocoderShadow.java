/*
 * Replaces the platform Geocoder under Robolectric with a static table of named places filled by
 * addPlace. A forward search matches a trimmed, case-insensitive name exactly, and a reverse
 * search returns the single nearest place.
 */
package com.jaldara.mena.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Test helper: the platform Geocoder under Robolectric with a table of known places. Robolectric's own
 * shadow answers the blocking searches the app calls only after a timeout, with an IOException. A
 * reverse search finds the nearest known place.
 */
@Implements(Geocoder.class)
public class PlaceGeocoderShadow {

    /**
     * Keyed by lowercased name. Insertion order decides ties in the nearest search. Adding a name
     * again replaces its address but keeps its first position.
     */
    private static final Map<String, Address> places = new LinkedHashMap<>();

    public static void addPlace(String name, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.put(name.toLowerCase(Locale.ENGLISH), address);
    }

    /**
     * Robolectric calls this between tests, so places added in one test never reach the next.
     */
    @Resetter
    public static void resetPlaces() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        // Always true, so app code that first checks for a geocoder goes on to use it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        for (Address address : places.values()) {
            if (nearest == null || squaredDistance(address, latitude, longitude) < squaredDistance(nearest, latitude, longitude)) {
                nearest = address;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    private static double squaredDistance(Address address, double latitude, double longitude) {
        return Math.pow(address.getLatitude() - latitude, 2) + Math.pow(address.getLongitude() - longitude, 2);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        // The name is trimmed and lowercased to match how addPlace stores keys.
        Address address = places.get(locationName.trim().toLowerCase(Locale.ENGLISH));
        if (address != null && maxResults > 0) {
            found.add(address);
        }
        return found;
    }
}
