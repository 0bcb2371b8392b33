/*
 * Checks what the application does on its first launch under Robolectric. Once the main looper has
 * drained, the app tracker holds exactly one screen-view hit and the tag-manager data layer
 * carries the launch event. A service has also been started with the instance-ID event action.
 * Every check reads state that start-up leaves behind, so the looper is idled before any
 * assertion.
 */
package com.jaldara.mena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StarbucksApplicationTest {

    @Test
    public void firstLaunchSetsUpTrackingTagManagerAndPush() {
        StarbucksApplication app = (StarbucksApplication) RuntimeEnvironment.getApplication();
        // Runs whatever start-up queued on the main looper, so the hits, the data layer and the
        // started services below reflect it. Without this the hit list would be checked too early.
        shadowOf(Looper.getMainLooper()).idle();

        // The first launch reports a screen view through the app's tracker, configured from its XML.
        Tracker tracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
        // Exactly one hit is expected, so a second screen view sent during start-up would fail the
        // size check.
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(1, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("UA-00000000-0", hits.get(0).get("&tid"));
        assertNotNull(hits.get(0).get("&cd"));

        // The default container loaded, so its callback pushed the launch event.
        assertEquals("appLaunch", TagManager.getInstance(app).getDataLayer().get("event"));

        // Push registration asked for a token; the new one goes to the token-refresh service.
        boolean tokenRefreshStarted = false;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // The started-service list may hold other intents too, so the flag is OR-ed over all
            // of them instead of looking at only the first or the last.
            tokenRefreshStarted |= "com.google.firebase.INSTANCE_ID_EVENT".equals(started.getAction());
        }
        assertTrue(tokenRefreshStarted);
    }
}
