/*
 * Checks the stub server's AuthKey and account rules by passing built Requests straight to
 * Backend.handle. Only the last test starts StubServer and fetches its pictures and pages over
 * HTTP. initialize() registers an encrypted device id and returns the session key from the reply's
 * envelope. authKey() builds the header from the device id, the session key and a time. get()
 * sends that header to an authenticated endpoint and yields the reply's status.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * The stub server's AuthKey and account rules (the request path itself: WebServicesTest), and the
 * pictures and pages it serves below its root.
 */
public class StubServerTest {

    /**
     * The state starts from an empty JsonObject, not the seed. JUnit's per-test instances give
     * each test its own Backend.
     */
    private final Backend backend = new Backend(new ServerState(new JsonObject()));

    @Test
    public void authKeyMustCarryTheDevicesCurrentSessionKeyAndANearTime() {
        String deviceId = FieldCipher.encrypt("device");
        // A second initialize for the same device replaces the first session key, so the first key
        // is then refused with 401.
        String firstKey = initialize(deviceId);
        String secondKey = initialize(deviceId);
        long now = System.currentTimeMillis();

        assertEquals(200, get(authKey(deviceId, secondKey, now)).status);
        assertEquals(401, get(authKey(deviceId, firstKey, now)).status);
        assertEquals(401, get(authKey(FieldCipher.encrypt("other device"), secondKey, now)).status);
        assertEquals(401, get("not an AuthKey").status);
        // A time older than the window by one minute gives 440, not the 401 of a malformed or
        // foreign key.
        assertEquals(440, get(authKey(deviceId, secondKey, now - Backend.AUTH_KEY_TIME_WINDOW_MS - 60000)).status);
    }

    @Test
    public void accountStatesGiveTheTypedStatuses() {
        ServerState state = backend.state();
        Account account = state.createAccount("Someone@Example.com");
        String[] authKeys = new String[ServerState.MAX_DEVICES_PER_ACCOUNT + 1];
        // Signs in one device more than an account may have.
        for (int i = 0; i < authKeys.length; i++) {
            String deviceId = FieldCipher.encrypt("device " + i);
            String sessionKey = initialize(deviceId);
            authKeys[i] = authKey(deviceId, sessionKey, System.currentTimeMillis());
            state.signIn(state.session(deviceId, sessionKey), account);
        }

        // The oldest device's first request gets 456 and its next request gets 200, so that status
        // is reported once. Then a lock gives 423. Suspension while still locked gives 455, so it
        // wins over the lock.
        assertEquals(456, get(authKeys[0]).status);
        assertEquals(200, get(authKeys[0]).status);
        account.locked = true;
        assertEquals(423, get(authKeys[1]).status);
        account.suspended = true;
        assertEquals(455, get(authKeys[1]).status);
    }

    @Test
    public void pictureOfTheSeedAndPagesOfTheAppAreServed() throws Exception {
        // The seed's picture urls start with the running server's root, so the design image can be
        // fetched. It is served as PNG, and ImageIO can decode it.
        URI root = URI.create(StubServer.start()).resolve("/");
        String design = ServerState.seeded().seedList("egiftDesignCategories").get(0).getAsJsonObject()
                .getAsJsonArray("cards").get(0).getAsJsonObject().get("image640x442").getAsString();
        assertTrue(design.startsWith(root.toString()));
        HttpURLConnection picture = (HttpURLConnection) URI.create(design).toURL().openConnection();
        assertEquals("image/png", picture.getContentType());
        assertNotNull(ImageIO.read(picture.getInputStream()));

        HttpURLConnection page = (HttpURLConnection) root.resolve("pages/gtc").toURL().openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("<title>General terms and conditions</title>"));
    }

    private String initialize(String deviceId) {
        JsonObject body = new JsonObject();
        body.addProperty("hardwareDeviceId", deviceId);
        Backend.Reply reply = backend.handle(new Request("POST", "/user/initialize", Map.of(), Map.of(), body.toString()));
        // The session key is response.randomKey inside the reply's JSON envelope.
        return JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonObject("response").get("randomKey").getAsString();
    }

    private Backend.Reply get(String authKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("AuthKey", authKey);
        // Any authenticated endpoint would do; this one is used only for the status its AuthKey
        // check gives.
        return backend.handle(new Request("GET", "/settings/countries", Map.of(), headers, ""));
    }

    /** As ApiSecurity.getAuthToken builds it. */
    private static String authKey(String deviceId, String sessionKey, long time) {
        // The session key is encrypted inside the outer encryption. Line breaks are stripped from
        // the cipher text so the key fits in one header value.
        return FieldCipher.encrypt(deviceId + "|" + FieldCipher.encrypt(sessionKey) + "|" + time).replace("\n", "");
    }
}
