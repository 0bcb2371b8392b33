package server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The stub server's own rules, in the plain test JVM (the app's requests go through WebServicesTest). */
public class StubServerTest {

    private final Backend backend = new Backend(new ServerState(new JsonObject()));

    @Test
    public void answers401UntilInitializeThenTheCountriesOverHttps() throws Exception {
        String serverUrl = StubServer.start();
        assertEquals(serverUrl, StubServer.start());
        String deviceId = FieldCipher.encrypt("https-device");

        assertEquals(401, call(serverUrl + "/settings/countries?locale=en", "GET", null, null).getResponseCode());

        JsonObject init = new JsonObject();
        init.addProperty("hardwareDeviceId", deviceId);
        JsonObject session = read(call(serverUrl + "/user/initialize?locale=en", "POST", null, init.toString()))
                .getAsJsonObject("response");

        String authKey = authKey(deviceId, session.get("randomKey").getAsString(),
                session.get("currentServerTimestamp").getAsLong());
        JsonObject reply = read(call(serverUrl + "/settings/countries?locale=en", "GET", authKey, null));
        assertEquals(0, reply.get("errorCode").getAsInt());
        JsonObject kuwait = reply.getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("KW", kuwait.get("countryCode").getAsString());
        assertEquals(965, kuwait.get("isdCode").getAsInt());
        assertEquals(3, kuwait.get("decimals").getAsInt());
        assertEquals("الكويت", kuwait.get("countryName_ar").getAsString());
    }

    @Test
    public void authKeyMustCarryTheDevicesCurrentSessionKeyAndANearTime() {
        String deviceId = FieldCipher.encrypt("device");
        String firstKey = initialize(deviceId);
        String secondKey = initialize(deviceId);
        long now = System.currentTimeMillis();

        assertEquals(200, get(authKey(deviceId, secondKey, now)).status);
        assertEquals(401, get(authKey(deviceId, firstKey, now)).status);
        assertEquals(401, get(authKey(FieldCipher.encrypt("other device"), secondKey, now)).status);
        assertEquals(401, get("not an AuthKey").status);
        assertEquals(440, get(authKey(deviceId, secondKey, now - Backend.AUTH_KEY_TIME_WINDOW_MS - 60000)).status);
    }

    @Test
    public void accountStatesGiveTheTypedStatuses() {
        ServerState state = backend.state();
        Account account = state.createAccount("Someone@Example.com");
        String[] authKeys = new String[ServerState.MAX_DEVICES_PER_ACCOUNT + 1];
        for (int i = 0; i < authKeys.length; i++) {
            String deviceId = FieldCipher.encrypt("device " + i);
            String sessionKey = initialize(deviceId);
            authKeys[i] = authKey(deviceId, sessionKey, System.currentTimeMillis());
            state.signIn(state.session(deviceId, sessionKey), account);
        }

        assertEquals(456, get(authKeys[0]).status);
        assertEquals(200, get(authKeys[0]).status);
        account.locked = true;
        assertEquals(423, get(authKeys[1]).status);
        account.suspended = true;
        assertEquals(455, get(authKeys[1]).status);
    }

    private String initialize(String deviceId) {
        JsonObject body = new JsonObject();
        body.addProperty("hardwareDeviceId", deviceId);
        Backend.Reply reply = backend.handle(new Request("POST", "/user/initialize", Map.of(), Map.of(), body.toString()));
        return JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonObject("response").get("randomKey").getAsString();
    }

    private Backend.Reply get(String authKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("AuthKey", authKey);
        return backend.handle(new Request("GET", "/settings/countries", Map.of(), headers, ""));
    }

    /** As ApiSecurity.getAuthToken builds it. */
    private static String authKey(String deviceId, String sessionKey, long time) {
        return FieldCipher.encrypt(deviceId + "|" + FieldCipher.encrypt(sessionKey) + "|" + time).replace("\n", "");
    }

    private static HttpURLConnection call(String url, String method, String authKey, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (authKey != null) {
            connection.setRequestProperty("AuthKey", authKey);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static JsonObject read(HttpURLConnection connection) throws IOException {
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
