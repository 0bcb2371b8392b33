/*
 * Calls the stub server's inbox and device handlers directly on a freshly seeded ServerState for
 * each test. Every request gets a new DeviceSession for the given account. The inbox tests check
 * that message lists and deletions are kept per account, and that a message's detail page is
 * served through Backend. The device test checks that a push token is stored for the account whose
 * encrypted e-mail the update carries.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The stub server's inbox and device rules, in the plain test JVM (the app's side: InboxJobsTest, PushAndTokenJobsTest). */
public class InboxHandlerTest {

    private final ServerState state;
    private final InboxHandler inbox;

    public InboxHandlerTest() throws Exception {
        state = ServerState.seeded();
        inbox = new InboxHandler(state);
    }

    private Request post(String path, Account account, String body) {
        Request request = new Request("POST", path, Collections.singletonMap("locale", "en"),
                Collections.emptyMap(), body);
        // A new session is made for each request. The account may be null, as in the device
        // updates, which name their account by e-mail instead.
        request.session = new DeviceSession("device");
        request.session.account = account;
        return request;
    }

    private JsonArray ids(JsonArray messages) {
        JsonArray ids = new JsonArray();
        // Keeps only each message's id, in the order the messages were given.
        messages.forEach(message -> ids.add(message.getAsJsonObject().get("id")));
        return ids;
    }

    @Test
    public void eachAccountGetsTheMessagesAfterTheLastItHoldsAndTheDeletedIds() throws Exception {
        Account first = state.createAccount("first@example.com");
        Account second = state.createAccount("second@example.com");
        // The deletion and the added message affect only the first account; the second still sees
        // the seeded list unchanged.
        inbox.deleteMessage(first, 1);
        long added = inbox.addMessage(first, state.seedList("inboxMessages").get(0).getAsJsonObject());

        JsonObject reply = (JsonObject) inbox.handle(post("/inbox/messages", first, "{\"lastReceivedMsgId\":2}"));
        // With lastReceivedMsgId 2, ids up to 2 are left out, so seeded message 3 and the added
        // message come back. The deleted id 1 is still reported even though it is below 2.
        assertEquals("[3," + added + "]", ids(reply.getAsJsonArray("messages")).toString());
        assertEquals("[1]", reply.getAsJsonArray("deletedMessages").toString());

        reply = (JsonObject) inbox.handle(post("/inbox/messages", second, "{\"lastReceivedMsgId\":0}"));
        assertEquals("[1,2,3]", ids(reply.getAsJsonArray("messages")).toString());
        // The second account deleted nothing, so its list of deletions is empty.
        assertEquals(0, reply.getAsJsonArray("deletedMessages").size());
    }

    @Test
    public void theDetailNamesTheCouponAndAPageServedWithoutAuthKey() throws Exception {
        Account account = state.createAccount("coupon@example.com");
        JsonObject detail = (JsonObject) inbox.handle(post("/inbox/messages/detail", account, "{\"id\":2}"));
        assertEquals("CPN-20261215-0002", detail.get("couponSerialNumber").getAsString());

        // Cuts the URL down to the part after /api and drops the query string, which leaves the
        // path that Backend serves.
        String path = detail.get("detailURL").getAsString().replaceFirst("^.*/api", "").replaceFirst("\\?.*$", "");
        Backend backend = new Backend(state);
        // Backend gets a GET with locale ar and no session attached, so the page is served without
        // a signed-in account.
        Backend.Reply page = backend.handle(new Request("GET", path, Collections.singletonMap("locale", "ar"),
                Collections.emptyMap(), ""));
        assertEquals(200, page.status);
        assertEquals("text/html; charset=utf-8", page.contentType);
        assertTrue(page.body.contains("مشروب مجاني"));
        // The page must contain the expected Arabic text for the ar locale and a link that uses
        // the redeem scheme.
        assertTrue(page.body.contains("href=\"redeem://couponFromInboxDetail\""));

        ApiError missing = null;
        try {
            inbox.handle(post("/inbox/messages/detail", account, "{\"id\":99}"));
        } catch (ApiError e) {
            missing = e;
        }
        // An id with no message gives 4040. If nothing were thrown, missing would stay null and
        // this line would fail.
        assertEquals(4040, missing.errorCode);
    }

    @Test
    public void aDeviceUpdateStoresThePushTokenForTheAccountItsEmailNames() throws Exception {
        Account account = state.createAccount("token@example.com");
        DeviceHandler devices = new DeviceHandler(state);
        devices.handle(post("/device/update", null, "{\"customerDetails\":{\"emailAddress\":\""
                + FieldCipher.encrypt("token@example.com").replace("\n", "\\n")
                + "\"},\"deviceInfo\":{\"deviceToken\":\"fcm-token-1\"}}"));
        // The token is stored for the account that the encrypted e-mail names, even though the
        // request's session has no account.
        assertEquals("fcm-token-1", devices.token(account));

        ApiError unknown = null;
        try {
            devices.handle(post("/device/update", null, "{\"customerDetails\":{\"emailAddress\":\""
                    + FieldCipher.encrypt("nobody@example.com").replace("\n", "\\n")
                    + "\"},\"deviceInfo\":{\"deviceToken\":\"fcm-token-2\"}}"));
        } catch (ApiError e) {
            unknown = e;
        }
        // An address that has no account is refused with 4004.
        assertEquals(4004, unknown.errorCode);
    }
}
