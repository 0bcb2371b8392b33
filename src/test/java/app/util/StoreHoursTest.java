/*
 * Parses a store's today from JSON with Gson and checks the hours text and status colour built
 * from it. A today with closesIn counts as open and shows its closing time. One with opensIn
 * counts as closed and shows its opening time. A today without times yields no text.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.Gson;
import com.jaldara.mena.R;
import com.jaldara.mena.common.bean.Today;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Open or closed as the app reads a store's "today": the card's hours line and its colour. */
@RunWith(RobolectricTestRunner.class)
public class StoreHoursTest {

    /**
     * The activity is only built, not started, and serves as the context for resources and
     * strings.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void anOpenStoreShowsItsClosingTimeAndAClosedOneItsOpeningTime() {
        Today open = today("{\"openTime\": \"07:00:00\", \"closeTime\": \"22:00:00\", \"closesIn\": \"2:00\"}");
        // 22:00:00 is shown on a 12-hour clock as 10:00 PM.
        assertEquals("Closes at 10:00 PM", StoreUtils.formatTodayHours(activity, open));
        // Open maps to the sb_green colour and closed to sb_red.
        assertEquals(activity.getResources().getColor(R.color.sb_green), StoreUtils.getStatusColor(activity, open.isOpen()));

        Today closed = today("{\"openTime\": \"07:00:00\", \"closeTime\": \"22:00:00\", \"opensIn\": \"1:30\"}");
        assertEquals("Opens at 07:00 AM", StoreUtils.formatTodayHours(activity, closed));
        assertEquals(activity.getResources().getColor(R.color.sb_red), StoreUtils.getStatusColor(activity, closed.isOpen()));

        // a closed day without hours has no time to show
        assertNull(StoreUtils.formatTodayHours(activity, today("{\"opensIn\": \"20:00\"}")));
    }

    private static Today today(String json) {
        // Gson fills fields by their JSON names and leaves absent keys at their defaults, so each
        // case sets only the keys it needs.
        return new Gson().fromJson(json, Today.class);
    }
}
