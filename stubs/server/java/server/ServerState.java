package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the backend stand-in (stubs/server): everything the backend knows, in memory. It starts from
 * seed.json beside these classes on the class path (countries, and what later endpoints read) and then
 * changes only through requests.
 */
public class ServerState {

    /** Devices one account may be signed in on at once; one more pushes the oldest out. */
    static final int MAX_DEVICES_PER_ACCOUNT = 3;

    private static final String KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, DeviceSession> sessions = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private long lastCustomerId = 1000;
    private CardRegistry cards;

    ServerState(JsonObject seed) {
        this.seed = seed;
    }

    /**
     * The state seed.json gives; "{server}" in it stands for the address of the server's root (the
     * scheme, host and port of serverUrl), where the seed's pictures are served.
     */
    static ServerState seeded() throws IOException {
        URI serverUrl = StubServer.serverUrl();
        try (InputStream in = ServerState.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("server/seed.json is not on the class path");
            }
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{server}", serverUrl.getScheme() + "://" + serverUrl.getRawAuthority());
            return new ServerState(JsonParser.parseString(seed).getAsJsonObject());
        }
    }

    /** A list of the seed data (e.g. "countries"); callers get a copy they may change. */
    public synchronized JsonArray seedList(String name) {
        JsonArray list = seed.getAsJsonArray(name);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** An object of the seed data (e.g. "denominations"); callers get a copy they may change. */
    public synchronized JsonObject seedObject(String name) {
        JsonObject object = seed.getAsJsonObject(name);
        return object == null ? new JsonObject() : object.deepCopy();
    }

    /** The cards and who holds them (CardRegistry), made from the seed on first use. */
    public synchronized CardRegistry cards() {
        if (cards == null) {
            cards = new CardRegistry(this);
        }
        return cards;
    }

    /**
     * Registers the device, or keeps it with what is signed in on it, and returns its new session key.
     */
    synchronized String initialize(String deviceId) {
        DeviceSession session = sessions.computeIfAbsent(FieldCipher.normalized(deviceId), DeviceSession::new);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARACTERS.charAt(random.nextInt(KEY_CHARACTERS.length())));
        }
        session.sessionKey = key.toString();
        return session.sessionKey;
    }

    /** The device's session if sessionKey is the one it was last given, else null. */
    synchronized DeviceSession session(String deviceId, String sessionKey) {
        DeviceSession session = sessions.get(FieldCipher.normalized(deviceId));
        return session != null && session.sessionKey.equals(sessionKey) ? session : null;
    }

    /** The account states the app maps to typed errors, for a request from this device. */
    synchronized void checkSignedIn(DeviceSession session) throws ApiError {
        if (session.signedOutByDeviceLimit) {
            session.signedOutByDeviceLimit = false;
            throw ApiError.status(456, "signed out: the account is signed in on too many devices");
        }
        Account account = session.account;
        if (account != null && account.suspended) {
            throw ApiError.status(455, "account suspended");
        }
        if (account != null && account.locked) {
            throw ApiError.status(423, "account locked for all devices");
        }
    }

    public synchronized Account createAccount(String email) {
        Account account = new Account(++lastCustomerId, email.toLowerCase(Locale.ROOT));
        accounts.put(account.customerId, account);
        return account;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Signs the account in on the session's device. Past MAX_DEVICES_PER_ACCOUNT the device signed in
     * longest ago is signed out, and its next request is answered 456.
     */
    public synchronized void signIn(DeviceSession session, Account account) {
        signOut(session);
        account.deviceIds.add(session.deviceId);
        session.account = account;
        while (account.deviceIds.size() > MAX_DEVICES_PER_ACCOUNT) {
            DeviceSession oldest = sessions.get(account.deviceIds.remove(0));
            oldest.account = null;
            oldest.signedOutByDeviceLimit = true;
        }
    }

    public synchronized void signOut(DeviceSession session) {
        if (session.account != null) {
            session.account.deviceIds.remove(session.deviceId);
            session.account = null;
        }
        session.signedOutByDeviceLimit = false;
    }
}
