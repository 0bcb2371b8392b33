// Stand-in for com.google.android.gms.analytics.Tracker: keeps its parameters and every hit sent to it
// (nothing leaves the device), so a test can read what the app reported.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean advertisingIdCollection;

    Tracker() {
    }

    /** Sets a parameter sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        // Only stored here; the real tracker then collects the device's advertising id for its
        // hits, which send never adds.
        advertisingIdCollection = enabled;
    }

    /** The hit's own parameters override the tracker's. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        sentHits.add(merged);
    }

    /** Not in the real API: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
