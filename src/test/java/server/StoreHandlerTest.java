/*
 * Checks the store locator's StoreHandler against the seeded stores, with time frozen by a fixed
 * Clock. post() wraps a path and body into a POST Request and expects a JSON object back. Feature
 * lists are read through handle() directly because they come back as arrays. names() reduces any
 * result list to store names, whichever shape its entries take. The static helpers distanceMiles
 * and today are also called directly, with their own inputs.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The store locator's rules on the seeded stores: distance and radius, features, open or closed. */
public class StoreHandlerTest {

    /** Kuwait City: the seed's stores lie 0.7 to 5.9 miles away, and two more much farther. */
    private static final String CITY = "\"latitude\": \"29.3759\", \"longitude\": \"47.9774\"";

    private final StoreHandler handler;

    /**
     * The fixed instant is Monday 15:00 in Kuwait, which is 12:00 UTC since Kuwait is UTC+3, while
     * the clock's zone is UTC. Store details still report localTime 15:00:00 at 197, so the
     * handler works in the store's local time, not in the clock's zone.
     */
    public StoreHandlerTest() throws Exception {
        // Monday 15:00 in Kuwait
        handler = new StoreHandler(ServerState.seeded(),
                Clock.fixed(LocalDateTime.of(2026, 12, 14, 15, 0).atZone(ZoneId.of("Asia/Kuwait")).toInstant(), ZoneId.of("UTC")));
    }

    @Test
    public void nearbyKeepsTheStoresWithinTheRadiusNearestFirstFeaturedApart() throws Exception {
        // All parameters are strings. An empty featureCodes means no filter. Featured and
        // non-featured stores within the radius come back in separate lists, each nearest first,
        // and the nearest store is 0.69 miles away.
        JsonObject reply = post("/store/nearby", "{" + CITY + ", \"radius\": \"5\", \"offset\": \"0\", \"limit\": \"50\", \"featureCodes\": \"\"}");

        assertEquals(List.of("Souq Mubarakiya", "Sharq Marina", "Kuwait Towers"), names(reply.getAsJsonArray("stores")));
        assertEquals(List.of("Shuwaikh Drive-Thru", "Jabriya"), names(reply.getAsJsonArray("nonFeaturedStores")));
        float distance = reply.getAsJsonArray("stores").get(0).getAsJsonObject().get("distance").getAsFloat();
        assertEquals(0.69, distance, 0.01);

        // Without offset and limit, the whole result comes back. paging.total is 7, which counts
        // the five featured and the two non-featured stores within 6 miles, not just the "stores"
        // list.
        JsonObject wider = post("/store/nearby", "{" + CITY + ", \"radius\": \"6\", \"featureCodes\": \"\"}");
        assertEquals(List.of("Souq Mubarakiya", "Sharq Marina", "Kuwait Towers", "The Avenues", "Salmiya Marina Mall"),
                names(wider.getAsJsonArray("stores")));
        assertEquals(7, wider.getAsJsonObject("paging").get("total").getAsInt());

        // Paging runs over one list with the featured stores first: Souq, Sharq, Towers, Shuwaikh,
        // Jabriya. Offset 1 with limit 2 takes Sharq and Towers, so no non-featured store is left
        // on this page.
        JsonObject page = post("/store/nearby", "{" + CITY + ", \"radius\": \"5\", \"offset\": \"1\", \"limit\": \"2\"}");
        assertEquals(List.of("Sharq Marina", "Kuwait Towers"), names(page.getAsJsonArray("stores")));
        assertEquals(0, page.getAsJsonArray("nonFeaturedStores").size());
    }

    @Test
    public void distanceIsTheGreatCircleInMiles() {
        // one degree of latitude is about 69.1 miles; a degree of longitude shrinks with the latitude
        assertEquals(69.09, StoreHandler.distanceMiles(29, 48, 30, 48), 0.01);
        // 60.44 is 69.09 times cos 29°, about 0.875. At this latitude a degree east spans about 60
        // miles, and the same point gives exactly 0.
        assertEquals(60.44, StoreHandler.distanceMiles(29, 48, 29, 49), 0.01);
        assertEquals(0, StoreHandler.distanceMiles(29.3759, 47.9774, 29.3759, 47.9774), 0);
    }

    @Test
    public void featureCodesKeepOnlyTheStoresOfferingEveryOne() throws Exception {
        // A single code keeps, in both lists, only the stores that offer it.
        JsonObject driveThrough = post("/store/nearby", "{" + CITY + ", \"radius\": \"5\", \"featureCodes\": \"DT\"}");
        assertEquals(List.of("Sharq Marina"), names(driveThrough.getAsJsonArray("stores")));
        assertEquals(List.of("Shuwaikh Drive-Thru"), names(driveThrough.getAsJsonArray("nonFeaturedStores")));

        // Codes are comma-separated, and a store must offer every one of them. Two featured stores
        // offer both WF and DR.
        JsonObject both = post("/store/nearby", "{" + CITY + ", \"radius\": \"5\", \"featureCodes\": \"WF,DR\"}");
        assertEquals(List.of("Sharq Marina", "Kuwait Towers"), names(both.getAsJsonArray("stores")));
        assertEquals(0, both.getAsJsonArray("nonFeaturedStores").size());

        // the filter list names the features the country's stores offer, in the catalogue's order
        JsonArray kuwait = (JsonArray) handler.handle(request("/store/KW/features", ""));
        assertEquals(8, kuwait.size());
        JsonArray emirates = (JsonArray) handler.handle(request("/store/AE/features", ""));
        assertEquals("[{\"code\":\"DT\",\"name\":\"Disabled access\"},{\"code\":\"WF\",\"name\":\"Wi-Fi\"},"
                + "{\"code\":\"VS\",\"name\":\"Vending service\"}]", emirates.toString());
    }

    @Test
    public void storeDetailsCarryFeaturesAndTodayOrAnEnvelopeError() throws Exception {
        // The store id comes from the path, and the body is empty. "today" pairs the store's
        // opening time with the current local time from the fixed clock.
        JsonObject store = post("/store/3", "");
        assertEquals("Sharq Marina", store.get("name").getAsString());
        assertEquals("DT", store.getAsJsonArray("features").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals("07:00:00", store.getAsJsonObject("today").get("openTime").getAsString());
        assertEquals("15:00:00", store.getAsJsonObject("today").get("localTime").getAsString());

        // An unknown store still answers HTTP 200: the error travels in the reply's envelope, with
        // its title, not in the status.
        try {
            handler.handle(request("/store/99", ""));
            throw new AssertionError("no error for an unknown store");
        } catch (ApiError e) {
            assertEquals(200, e.httpStatus);
            assertEquals("Store not found", e.errorTitle);
        }
    }

    @Test
    public void openOrClosedFollowsTheWeeklyHoursAtLocalTime() {
        // Sunday closes at 01:00, which is past midnight. Tuesday is an explicit null, and
        // Wednesday to Saturday are absent. Both cases count as days without hours.
        JsonObject hours = JsonParser.parseString("{"
                + "\"sunday\": {\"openTime\": \"07:00:00\", \"closeTime\": \"01:00:00\"},"
                + "\"monday\": {\"openTime\": \"07:00:00\", \"closeTime\": \"22:00:00\"},"
                + "\"tuesday\": null}").getAsJsonObject();

        // At Monday 12:00 with closing at 22:00, closesIn is "10:00" as hours:minutes, and opensIn
        // is left out while the store is open.
        JsonObject mondayNoon = StoreHandler.today(hours, LocalDateTime.of(2026, 12, 14, 12, 0));
        assertTrue(mondayNoon.get("openAsOfLocalTime").getAsBoolean());
        assertEquals("10:00", mondayNoon.get("closesIn").getAsString());
        assertFalse(mondayNoon.has("opensIn"));

        // From 5:30 to 07:00 is "1:30": hours are not zero-padded, and openTime is given even
        // while closed.
        JsonObject mondayEarly = StoreHandler.today(hours, LocalDateTime.of(2026, 12, 14, 5, 30));
        assertEquals("1:30", mondayEarly.get("opensIn").getAsString());
        assertEquals("07:00:00", mondayEarly.get("openTime").getAsString());

        // Sunday's hours run past midnight into Monday
        JsonObject mondayAfterMidnight = StoreHandler.today(hours, LocalDateTime.of(2026, 12, 14, 0, 30));
        // At 00:30 on Monday, Sunday's span still runs until 01:00, so the store is open for 30
        // more minutes.
        assertTrue(mondayAfterMidnight.get("openAsOfLocalTime").getAsBoolean());
        assertEquals("0:30", mondayAfterMidnight.get("closesIn").getAsString());

        // The closing time itself already counts as closed.
        JsonObject mondayAtClosing = StoreHandler.today(hours, LocalDateTime.of(2026, 12, 14, 22, 0));
        assertFalse(mondayAtClosing.get("openAsOfLocalTime").getAsBoolean());

        // a day without hours is closed all day; the next opening is Sunday's
        JsonObject tuesday = StoreHandler.today(hours, LocalDateTime.of(2026, 12, 15, 12, 0));
        // The key is absent, not JSON null, since JsonObject.get gives JsonNull rather than null
        // for a null member. The next opening is Sunday 07:00: 120 hours from Tuesday 12:00 to
        // Sunday 12:00, less 5, gives "115:00". Hours are not capped at 24.
        assertNull(tuesday.get("openTime"));
        assertEquals("115:00", tuesday.get("opensIn").getAsString());
    }

    private JsonObject post(String path, String body) throws ApiError {
        return (JsonObject) handler.handle(request(path, body));
    }

    /**
     * Every request is a POST, even for feature lists and store details. Both maps are empty.
     */
    private static Request request(String path, String body) {
        return new Request("POST", path, Map.of(), Map.of(), body);
    }

    private static List<String> names(JsonArray entries) {
        List<String> names = new ArrayList<>();
        for (JsonElement entry : entries) {
            JsonObject object = entry.getAsJsonObject();
            // Some entries wrap the store under "store", while others are the store object itself;
            // both give the name.
            names.add((object.has("store") ? object.getAsJsonObject("store") : object).get("name").getAsString());
        }
        return names;
    }
}
