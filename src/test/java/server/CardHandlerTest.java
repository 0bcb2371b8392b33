/*
 * Calls the stub server's card handler directly, with no app and no network, and checks the error
 * codes and replies that its card rules produce. Each test instance gets a freshly seeded
 * ServerState and one DeviceSession signed in to a new account. post() builds a POST request on
 * that session, and errorCode() turns an ApiError into its code, or 0 on success. Card numbers and
 * PINs go through FieldCipher as the app sends them, except the number given to /cards/create. The
 * tests rely on seeded cards: one verified by PIN that holds 12.5, one verified by captcha, and
 * one whose PIN tries run out.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The stub server's card rules, in the plain test JVM (the app's side: CardHolderJobsTest, NoCardJobsTest). */
public class CardHandlerTest {

    /**
     * These are built in the constructor, and JUnit makes a new instance for every test, so every
     * test has its own seeded state and handler.
     */
    private final ServerState state;
    private final CardHandler handler;
    /**
     * One session serves all calls, and a test can switch its account to act as another customer.
     */
    private final DeviceSession session = new DeviceSession("device");

    public CardHandlerTest() throws Exception {
        state = ServerState.seeded();
        handler = new CardHandler(state);
        session.account = state.createAccount("cards@example.com");
    }

    private Object post(String path, JsonObject body) throws ApiError {
        // The request carries a locale of en, an empty second map, and the JSON body as text.
        Request request = new Request("POST", path, Collections.singletonMap("locale", "en"),
                Collections.emptyMap(), body.toString());
        // Every request shares the same session, so an account change made by a test applies to
        // the calls that follow it.
        request.session = session;
        return handler.handle(request);
    }

    private int errorCode(String path, JsonObject body) {
        try {
            post(path, body);
            // 0 means the call succeeded; the deactivation check relies on this.
            return 0;
        } catch (ApiError e) {
            return e.errorCode;
        }
    }

    private static JsonObject body(String... pairs) {
        JsonObject body = new JsonObject();
        // Arguments are read as key, value, key, value. An odd count fails with an index out of
        // bounds on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private static String enc(String text) {
        // The cipher text has its line breaks removed before it is put into the JSON body.
        return FieldCipher.encrypt(text).replace("\n", "");
    }

    private JsonObject verifyPin(String number, String pin) {
        JsonObject body = body("cardNumber", enc(number), "pinNumber", enc(pin));
        // isPin is added as a JSON boolean, unlike the other values, which are strings.
        body.addProperty("isPin", true);
        return body;
    }

    @Test
    public void aPinCardIsVerifiedByItsPinLocksAfterThreeWrongOnesAndIsRegisteredOnce() throws Exception {
        JsonObject type = (JsonObject) post("/cards/existing/getverificationtype", body("cardNumber", enc("6001000011112222")));
        assertTrue(type.get("pin").getAsBoolean());
        // A wrong PIN is refused with 7029, and creating the card before it is verified gives
        // 7032.
        assertEquals(7029, errorCode("/cards/existing/verify", verifyPin("6001000011112222", "0000")));
        assertEquals(7032, errorCode("/cards/create", body("cardNumber", "6001000011112222")));

        // With PIN 4321 the card verifies, and its details carry a balance of 12.5.
        JsonObject verified = (JsonObject) post("/cards/existing/verify", verifyPin("6001000011112222", "4321"));
        assertTrue(verified.get("verificationSuccessful").getAsBoolean());
        assertEquals(12.5, verified.getAsJsonObject("cardDetails").get("balance").getAsDouble(), 0.001);
        JsonObject card = (JsonObject) post("/cards/create", body("cardNumber", "6001000011112222"));
        assertNotNull(card.get("registrationDate"));
        // Once this account has its card, a second create, even for a new digital design, is
        // answered with 7033.
        assertEquals(7033, errorCode("/cards/create", body("cardDesignId", "DC-KW-101", "countryCode", "KW")));

        session.account = state.createAccount("other@example.com");
        // For another account, the already registered card is refused at the first step with 7030.
        assertEquals(7030, errorCode("/cards/existing/getverificationtype", body("cardNumber", enc("6001000011112222"))));
        // Attempts 1 to MAX_PIN_ATTEMPTS - 1 each get 7029. The attempt that reaches
        // MAX_PIN_ATTEMPTS gets 4023, and so does a later try with a different PIN.
        for (int attempt = 1; attempt < CardRegistry.MAX_PIN_ATTEMPTS; attempt++) {
            assertEquals(7029, errorCode("/cards/existing/verify", verifyPin("6002000055556666", "9999")));
        }
        assertEquals(4023, errorCode("/cards/existing/verify", verifyPin("6002000055556666", "9999")));
        assertEquals(4023, errorCode("/cards/existing/verify", verifyPin("6002000055556666", "1111")));
    }

    @Test
    public void aCaptchaAnswerIsTriedOnceAndAWrongOrUnknownOneBringsANewCaptcha() throws Exception {
        JsonObject type = (JsonObject) post("/cards/existing/getverificationtype", body("cardNumber", enc("6001000033334444")));
        assertTrue(type.get("captcha").getAsBoolean());
        String token = type.getAsJsonObject("infoObject").get("captchaInput").getAsString();
        // captchaAnswer reads the server's expected answer for a token, so the test can answer
        // without reading the image.
        String answer = state.cards().captchaAnswer(token);

        JsonObject wrong = body("cardNumber", enc("6001000033334444"));
        // Appending 1 makes the answer wrong. The 5005 refusal carries a new token in its
        // infoObject, and that token replaces the old one.
        wrong.add("infoObject", body("captchaImage", answer + "1", "captchaInput", token));
        try {
            post("/cards/existing/verify", wrong);
        } catch (ApiError e) {
            assertEquals(5005, e.errorCode);
            token = ((JsonObject) e.response).getAsJsonObject("infoObject").get("captchaInput").getAsString();
        }
        JsonObject stale = body("cardNumber", enc("6001000033334444"));
        stale.add("infoObject", body("captchaImage", answer, "captchaInput", "no such token"));
        // A token the server never issued gives 5004, even with an answer that was right for
        // another token.
        assertEquals(5004, errorCode("/cards/existing/verify", stale));

        JsonObject right = body("cardNumber", enc("6001000033334444"));
        // The right answer is looked up for the new token, not for the first one.
        right.add("infoObject", body("captchaImage", state.cards().captchaAnswer(token), "captchaInput", token));
        assertTrue(((JsonObject) post("/cards/existing/verify", right)).get("verificationSuccessful").getAsBoolean());
    }

    @Test
    public void aTransferMovesTheAmountEitherWayWithTheOtherCardsPinAndIsInBothHistories() throws Exception {
        // Creates a new digital card for this account with a zero balance; the card's number comes
        // back in the reply.
        JsonObject own = (JsonObject) post("/cards/create", body("cardDesignId", "DC-KW-201", "countryCode", "KW",
                "currencyCode", "KWD", "amount", "0.000"));
        String ownNumber = own.get("cardNumber").getAsString();
        // The seeded PIN card is verified first, on this session, before it takes part in the
        // transfer.
        post("/cards/existing/verify", verifyPin("6001000011112222", "4321"));

        JsonObject in = body("currentCustomerCardNumber", enc(ownNumber));
        in.add("fromCard", body("cardNumber", enc("6001000011112222")));
        in.add("toCard", body("cardNumber", enc(ownNumber)));
        in.addProperty("transferAmount", 12.5);
        // Without the source card's PIN, the transfer is refused with 7029.
        assertEquals(7029, errorCode("/cards/transfer", in));
        in.add("fromCard", body("cardNumber", enc("6001000011112222"), "pin", enc("4321")));
        // With the PIN, the whole 12.5 moves and the reply is null: the new card then holds 12.5
        // and the source card 0.
        assertNull(post("/cards/transfer", in));
        assertEquals(12.5, state.cards().card(ownNumber).balance, 0.001);
        assertEquals(0, state.cards().card("6001000011112222").balance, 0.001);

        JsonObject out = body("currentCustomerCardNumber", enc(ownNumber));
        out.add("fromCard", body("cardNumber", enc(ownNumber)));
        // When money moves back, the PIN goes on toCard, the seeded card's side, and not on the
        // customer's own card.
        out.add("toCard", body("cardNumber", enc("6001000011112222"), "pin", enc("4321")));
        out.addProperty("transferAmount", 20);
        // 20 is more than the 12.5 held, so the answer is 7034. A transfer of 2.5 then leaves 12.5
        // - 2.5 = 10.
        assertEquals(7034, errorCode("/cards/transfer", out));
        out.addProperty("transferAmount", 2.5);
        post("/cards/transfer", out);
        assertEquals(10, state.cards().card(ownNumber).balance, 0.001);

        JsonArray history = (JsonArray) post("/cards/history", body("cardNumber", enc(ownNumber)));
        // The history has three entries: the creation, the transfer in and the transfer out,
        // newest first. Index 0 is therefore the 2.5 sent out, naming the seeded card, and index 2
        // is the creation.
        assertEquals(3, history.size());
        assertEquals(2.5, history.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals("6001000011112222", history.get(0).getAsJsonObject().get("cardNumber").getAsString());
        assertEquals("Digital card", history.get(2).getAsJsonObject().get("transactionCategoryTitle").getAsString());

        // Deactivation succeeds and leaves the account with no card, after which the number's
        // history is refused with 7035.
        assertEquals(0, errorCode("/cards/deactivate", body("cardNumber", enc(ownNumber))));
        assertNull(state.cards().cardOf(session.account));
        assertEquals(7035, errorCode("/cards/history", body("cardNumber", enc(ownNumber))));
    }
}
