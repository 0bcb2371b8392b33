package server;

import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Stands in for the app's backend (the paths WebServices.getRequestUrl builds below serverUrl), without
 * the HTTP transport (StubServer). Each family of paths has one Handler, registered in the constructor.
 * Every reply is the envelope {errorCode, errorMessage, errorTitle, response}. A device gets 401 until
 * /user/initialize has given it a session key; then each request's AuthKey is checked.
 */
public class Backend {

    /** How far the time in an AuthKey may be from the server clock before the session counts as timed out. */
    static final long AUTH_KEY_TIME_WINDOW_MS = 10 * 60 * 1000L;

    private final ServerState state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final Gson envelopeGson = new GsonBuilder().serializeNulls().create();

    Backend(ServerState state) {
        this.state = state;
        route("/user/initialize", false, this::initialize);
        route("/settings", true, new SettingsHandler(state));
        route("/store", true, new StoreHandler(state));
        route("/user", true, new UserHandler(state));
        InboxHandler inbox = new InboxHandler(state);
        route("/inbox", true, inbox);
        route("/inbox/page", false, inbox::page);
        route("/device", true, new DeviceHandler(state));
        route("/cards", true, new CardHandler(state));
        route("/designs/digitalcard", true, new CardSettingsHandler(state));
        route("/settings/denomination", true, new CardSettingsHandler(state));
        route("/user/set/minimumbalance", true, new CardSettingsHandler(state));
        PaymentSettingsHandler paymentSettings = new PaymentSettingsHandler(state);
        route("/settings/paymentoptions", true, paymentSettings);
        route("/designs/egift", true, new EGiftDesignsHandler(state, paymentSettings));
        PaymentHandler payments = new PaymentHandler(state, paymentSettings);
        route("/pay", true, payments);
        route("/pay/knet/page", false, payments::page);
        route("/pay/cs/page", false, payments::page);
    }

    /**
     * Serves the paths equal to pathPrefix or below it; the longest prefix wins. checksAuthKey false
     * only for /user/initialize.
     */
    public void route(String pathPrefix, boolean checksAuthKey, Handler handler) {
        routes.put(pathPrefix, new Route(checksAuthKey, handler));
    }

    public ServerState state() {
        return state;
    }

    Reply handle(Request request) {
        try {
            Route route = find(request.path);
            if (route == null) {
                throw ApiError.status(404, "no such path");
            }
            if (route.checksAuthKey) {
                authenticate(request);
            }
            Object response = route.handler.handle(request);
            if (response instanceof Page) {
                return new Reply(200, ((Page) response).html, "text/html; charset=utf-8");
            }
            return reply(200, 0, "", "", response == null ? JsonNull.INSTANCE : gson.toJsonTree(response));
        } catch (ApiError e) {
            return reply(e.httpStatus, e.errorCode, e.getMessage(), e.errorTitle,
                    e.response == null ? JsonNull.INSTANCE : gson.toJsonTree(e.response));
        } catch (RuntimeException e) {
            return reply(500, 500, String.valueOf(e), "", JsonNull.INSTANCE);
        }
    }

    private Route find(String path) {
        String found = null;
        for (String prefix : routes.keySet()) {
            boolean matches = path.equals(prefix) || path.startsWith(prefix + "/");
            if (matches && (found == null || prefix.length() > found.length())) {
                found = prefix;
            }
        }
        return found == null ? null : routes.get(found);
    }

    /**
     * POST /user/initialize {hardwareDeviceId}: a new session key for the device, and the server clock
     * the app keeps for its AuthKey.
     */
    private Object initialize(Request request) throws ApiError {
        request.requireMethod("POST");
        JsonElement deviceId = request.json().get("hardwareDeviceId");
        if (deviceId == null || !deviceId.isJsonPrimitive() || deviceId.getAsString().trim().isEmpty()) {
            throw ApiError.status(400, "hardwareDeviceId missing");
        }
        JsonObject response = new JsonObject();
        response.addProperty("randomKey", state.initialize(deviceId.getAsString()));
        response.addProperty("currentServerTimestamp", System.currentTimeMillis());
        return response;
    }

    /**
     * The AuthKey is the field-key encryption of "deviceId|encrypted session key|server time": the
     * device and its current session key must match what initialize gave it (else 401), and the time
     * must be near the server clock (else 440). Then the signed-in account's state is checked.
     */
    private void authenticate(Request request) throws ApiError {
        String authKey = request.header("AuthKey");
        if (authKey == null || authKey.isEmpty()) {
            throw ApiError.status(401, "no AuthKey");
        }
        String[] parts;
        String sessionKey;
        long time;
        try {
            parts = FieldCipher.decrypt(authKey).split("\\|", -1);
            if (parts.length != 3) {
                throw ApiError.status(401, "AuthKey malformed");
            }
            sessionKey = FieldCipher.decrypt(parts[1]);
            time = Long.parseLong(parts[2].trim());
        } catch (GeneralSecurityException | NumberFormatException e) {
            throw ApiError.status(401, "AuthKey unreadable");
        }
        DeviceSession session = state.session(parts[0], sessionKey);
        if (session == null) {
            throw ApiError.status(401, "unknown device or session key");
        }
        if (Math.abs(System.currentTimeMillis() - time) > AUTH_KEY_TIME_WINDOW_MS) {
            throw ApiError.status(440, "session timed out");
        }
        state.checkSignedIn(session);
        request.session = session;
    }

    private Reply reply(int httpStatus, int errorCode, String errorMessage, String errorTitle, JsonElement response) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errorCode", errorCode);
        envelope.addProperty("errorMessage", errorMessage);
        envelope.addProperty("errorTitle", errorTitle);
        envelope.add("response", response);
        return new Reply(httpStatus, envelopeGson.toJson(envelope));
    }

    static final class Reply {
        final int status;
        final String body;

        final String contentType;

        Reply(int status, String body) {
            this(status, body, "application/json; charset=utf-8");
        }

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private static final class Route {
        final boolean checksAuthKey;
        final Handler handler;

        Route(boolean checksAuthKey, Handler handler) {
            this.checksAuthKey = checksAuthKey;
            this.handler = handler;
        }
    }
}
