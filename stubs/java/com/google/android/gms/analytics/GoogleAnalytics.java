// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services analytics v4): it reads the
// tracker configuration from the app's XML resource and sends nothing off the device.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application, as in each Robolectric test, gets its own). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    /**
     * Reads the tracker's XML configuration (string, bool and integer elements named ga_*). Only
     * ga_trackingId takes effect here: it goes into every hit as "&tid".
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    // nextText reads the element's text. The real library also honours keys such
                    // as ga_autoActivityTracking and ga_sampleFrequency, which this loop passes
                    // over.
                    tracker.set("&tid", parser.nextText());
                }
            }
        } catch (Exception e) {
            Log.w("GAv4", "Error parsing tracker configuration", e);
        } finally {
            parser.close();
        }
        return tracker;
    }
}
