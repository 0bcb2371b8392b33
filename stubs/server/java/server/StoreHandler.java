package server;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): the /store paths of the store locator, over the seeded
 * stores (seed.json "stores", with "storeFeatures" naming the feature codes). Distances are in miles,
 * as the app shows them. Each store's "today" (its hours for the day and whether it is open) is worked
 * out from its weekly hours at the store's local time.
 */
class StoreHandler implements Handler {

    static final double EARTH_RADIUS_MILES = 3958.8;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final ServerState state;
    private final Clock clock;

    StoreHandler(ServerState state) {
        this(state, Clock.systemUTC());
    }

    StoreHandler(ServerState state, Clock clock) {
        this.state = state;
        this.clock = clock;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        List<String> parts = request.parts;
        request.requireMethod("POST");
        if (parts.size() == 2 && parts.get(1).equals("nearby")) {
            // POST /store/nearby {latitude, longitude, radius, offset, limit, featureCodes "A,B"}
            return nearby(request.json());
        }
        if (parts.size() == 3 && parts.get(2).equals("features")) {
            // POST /store/{country}/features: the features the country's stores offer (WebServices
            // wraps the list as features)
            return features(parts.get(1));
        }
        if (parts.size() == 2) {
            // POST /store/{id}
            return store(parts.get(1));
        }
        throw ApiError.status(404, "no such path");
    }

    /**
     * The stores within the radius that offer every requested feature, nearest first, one page of them
     * (offset, limit), with featured stores under "stores" and the others under "nonFeaturedStores".
     */
    private JsonObject nearby(JsonObject body) throws ApiError {
        double latitude = number(body, "latitude", Double.NaN);
        double longitude = number(body, "longitude", Double.NaN);
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            throw ApiError.status(400, "latitude and longitude must be numbers");
        }
        double radius = number(body, "radius", 5);
        int offset = (int) number(body, "offset", 0);
        int limit = (int) number(body, "limit", 50);
        Set<String> wanted = new HashSet<>();
        if (body.has("featureCodes") && !body.get("featureCodes").isJsonNull()) {
            for (String code : body.get("featureCodes").getAsString().split(",")) {
                if (!code.trim().isEmpty()) {
                    wanted.add(code.trim());
                }
            }
        }

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state.seedList("stores")) {
            JsonObject store = element.getAsJsonObject();
            JsonObject coordinates = store.getAsJsonObject("coordinates");
            double distance = distanceMiles(latitude, longitude,
                    coordinates.get("latitude").getAsDouble(), coordinates.get("longitude").getAsDouble());
            if (distance <= radius && featureCodes(store).containsAll(wanted)) {
                JsonObject entry = new JsonObject();
                entry.add("store", storeReply(store));
                entry.addProperty("distance", distance);
                entry.addProperty("featured", store.get("featured").getAsBoolean());
                found.add(entry);
            }
        }
        found.sort(Comparator.comparingDouble(entry -> entry.get("distance").getAsDouble()));

        JsonArray featured = new JsonArray();
        JsonArray nonFeatured = new JsonArray();
        for (int i = Math.max(offset, 0); i < found.size() && i < offset + limit; i++) {
            JsonObject entry = found.get(i);
            boolean isFeatured = entry.remove("featured").getAsBoolean();
            (isFeatured ? featured : nonFeatured).add(entry);
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("offset", offset);
        paging.addProperty("limit", limit);
        paging.addProperty("total", found.size());
        JsonObject reply = new JsonObject();
        reply.add("paging", paging);
        reply.add("stores", featured);
        reply.add("nonFeaturedStores", nonFeatured);
        return reply;
    }

    private JsonObject store(String id) throws ApiError {
        for (JsonElement element : state.seedList("stores")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return storeReply(element.getAsJsonObject());
            }
        }
        throw ApiError.envelope(404, "There is no store " + id + ".", "Store not found");
    }

    private JsonArray features(String country) {
        Set<String> offered = new HashSet<>();
        for (JsonElement element : state.seedList("stores")) {
            JsonObject store = element.getAsJsonObject();
            if (store.get("countryCode").getAsString().equalsIgnoreCase(country)) {
                offered.addAll(featureCodes(store));
            }
        }
        JsonArray features = new JsonArray();
        for (JsonElement feature : state.seedList("storeFeatures")) {
            if (offered.contains(feature.getAsJsonObject().get("code").getAsString())) {
                features.add(feature);
            }
        }
        return features;
    }

    /** The store as the app reads it: features as {code, name}, and today's hours and state. */
    private JsonObject storeReply(JsonObject seed) {
        JsonObject store = new JsonObject();
        for (String field : new String[]{"id", "name", "address", "phoneNumber", "coordinates", "regularHours"}) {
            store.add(field, seed.get(field));
        }
        JsonArray features = new JsonArray();
        Set<String> codes = featureCodes(seed);
        for (JsonElement feature : state.seedList("storeFeatures")) {
            if (codes.contains(feature.getAsJsonObject().get("code").getAsString())) {
                features.add(feature);
            }
        }
        store.add("features", features);
        store.add("today", today(seed.getAsJsonObject("regularHours"),
                LocalDateTime.now(clock.withZone(ZoneId.of(seed.get("timeZone").getAsString())))));
        return store;
    }

    /**
     * Today's hours at the store's local time, and whether it is open: "opensIn" (time to the next
     * opening) only while closed, "closesIn" only while open. A closing time at or before the opening
     * time closes after midnight, so the day before may still be open early in the morning. A day
     * without hours (null) is closed all day.
     */
    static JsonObject today(JsonObject regularHours, LocalDateTime now) {
        JsonObject today = new JsonObject();
        JsonObject hours = day(regularHours, now.getDayOfWeek());
        if (hours != null) {
            today.add("openTime", hours.get("openTime"));
            today.add("closeTime", hours.get("closeTime"));
        }
        today.addProperty("localTime", now.toLocalTime().format(TIME));

        LocalDateTime closesAt = null;
        for (int daysBack = 1; daysBack >= 0 && closesAt == null; daysBack--) {
            LocalDateTime date = now.minusDays(daysBack);
            JsonObject dayHours = day(regularHours, date.getDayOfWeek());
            if (dayHours != null) {
                LocalTime open = LocalTime.parse(dayHours.get("openTime").getAsString());
                LocalTime close = LocalTime.parse(dayHours.get("closeTime").getAsString());
                LocalDateTime opening = date.toLocalDate().atTime(open);
                LocalDateTime closing = date.toLocalDate().atTime(close);
                if (!close.isAfter(open)) {
                    closing = closing.plusDays(1);
                }
                if (!now.isBefore(opening) && now.isBefore(closing)) {
                    closesAt = closing;
                }
            }
        }
        today.addProperty("openAsOfLocalTime", closesAt != null);
        if (closesAt != null) {
            today.addProperty("closesIn", span(now, closesAt));
            return today;
        }
        for (int daysOn = 0; daysOn <= 7; daysOn++) {
            LocalDateTime date = now.plusDays(daysOn);
            JsonObject dayHours = day(regularHours, date.getDayOfWeek());
            if (dayHours != null) {
                LocalDateTime opening = date.toLocalDate().atTime(LocalTime.parse(dayHours.get("openTime").getAsString()));
                if (opening.isAfter(now)) {
                    today.addProperty("opensIn", span(now, opening));
                    break;
                }
            }
        }
        return today;
    }

    /** Great-circle distance (haversine) in miles. */
    static double distanceMiles(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static JsonObject day(JsonObject regularHours, DayOfWeek day) {
        JsonElement hours = regularHours.get(day.name().toLowerCase(Locale.ROOT));
        return hours == null || hours.isJsonNull() ? null : hours.getAsJsonObject();
    }

    /** "H:mm" from one time to a later one. */
    private static String span(LocalDateTime from, LocalDateTime to) {
        long minutes = Duration.between(from, to).toMinutes();
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static Set<String> featureCodes(JsonObject store) {
        Set<String> codes = new HashSet<>();
        for (JsonElement code : store.getAsJsonArray("featureCodes")) {
            codes.add(code.getAsString());
        }
        return codes;
    }

    /** A number sent as text (the app sends "29.37") or as a number; the fallback when absent. */
    private static double number(JsonObject body, String name, double fallback) throws ApiError {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.getAsString().trim());
        } catch (NumberFormatException e) {
            throw ApiError.status(400, name + " is no number: " + value.getAsString());
        }
    }
}
