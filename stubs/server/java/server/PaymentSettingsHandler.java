package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the backend stand-in (stubs/server): the payment gateways a country offers, from the seed data
 * ("paymentOptions").
 */
class PaymentSettingsHandler implements Handler {

    static final int UNKNOWN_COUNTRY = 4004;

    private final ServerState state;

    PaymentSettingsHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        if (request.path.equals("/settings/paymentoptions")) {
            // POST /settings/paymentoptions {countryCode}: a list (WebServices wraps it as paymentOptions)
            request.requireMethod("POST");
            JsonElement country = request.json().get("countryCode");
            return paymentOptions(country == null || country.isJsonNull() ? null : country.getAsString());
        }
        throw ApiError.status(404, "no such path");
    }

    /** The gateways open in the country, without the list of countries each is open in. */
    JsonArray paymentOptions(String countryCode) throws ApiError {
        requireCountry(countryCode);
        JsonArray options = new JsonArray();
        for (JsonElement element : state.seedList("paymentOptions")) {
            JsonObject option = element.getAsJsonObject();
            if (option.getAsJsonArray("countries").contains(new JsonPrimitive(countryCode))) {
                option.remove("countries");
                options.add(option);
            }
        }
        return options;
    }

    /** The country's payment option of this id, or null. */
    JsonObject paymentOption(String countryCode, int id) throws ApiError {
        for (JsonElement option : paymentOptions(countryCode)) {
            if (option.getAsJsonObject().get("id").getAsInt() == id) {
                return option.getAsJsonObject();
            }
        }
        return null;
    }

    void requireCountry(String countryCode) throws ApiError {
        for (JsonElement country : state.seedList("countries")) {
            if (country.getAsJsonObject().get("countryCode").getAsString().equals(countryCode)) {
                return;
            }
        }
        throw ApiError.envelope(UNKNOWN_COUNTRY, "This country is not served.", "Country");
    }
}
