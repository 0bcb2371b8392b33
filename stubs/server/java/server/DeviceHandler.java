package server;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): the /device paths. POST /device/update
 * (RegistrationRequest {customerDetails: {emailAddress, encrypted}, deviceInfo: {deviceToken, ...}})
 * stores the device's push token for the account the email names; the last token sent wins.
 */
class DeviceHandler implements Handler {

    private final ServerState state;
    /** Per customer id: the push token and the device details last sent. */
    private final Map<Long, JsonObject> devices = new HashMap<>();

    DeviceHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        if (!"/device/update".equals(request.path)) {
            throw ApiError.status(404, "no such path");
        }
        request.requireMethod("POST");
        JsonObject body = request.json();
        JsonElement email = body.has("customerDetails")
                ? body.getAsJsonObject("customerDetails").get("emailAddress") : null;
        JsonElement deviceInfo = body.get("deviceInfo");
        if (email == null || deviceInfo == null || !deviceInfo.isJsonObject()) {
            throw ApiError.status(400, "customerDetails.emailAddress and deviceInfo required");
        }
        Account account;
        try {
            account = state.accountByEmail(FieldCipher.decrypt(email.getAsString()));
        } catch (GeneralSecurityException e) {
            throw ApiError.status(400, "emailAddress is not encrypted with the field key");
        }
        if (account == null) {
            throw ApiError.envelope(4004, "No account has this email address.", "Device");
        }
        synchronized (this) {
            devices.put(account.customerId, deviceInfo.getAsJsonObject());
        }
        return null;
    }

    /** The push token last stored for the account, or null. */
    public synchronized String token(Account account) {
        JsonObject device = devices.get(account.customerId);
        return device == null || !device.has("deviceToken") ? null : device.get("deviceToken").getAsString();
    }
}
