/*
 * Drives the stub server's PaymentHandler and PaymentSettingsHandler by direct calls, with no HTTP
 * in between. Each test gets a freshly seeded ServerState, a signed-up account and a card issued
 * in Kuwait. reload() builds an initialize body as JSON text, and refused() turns an expected
 * ApiError into its error code. A paid KNET flow takes three steps: initialize returns a paymentId
 * and a url, page() then visits that url, and only a POST to it completes the payment.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The stub server's payment rules, in the plain test JVM (the app's side: ReloadJobsTest, GiftJobsTest). */
public class PaymentHandlerTest {

    private final ServerState state;
    private final PaymentSettingsHandler settings;
    private final PaymentHandler payments;
    private final Account account;
    private final Card card;

    /**
     * JUnit 4 makes a new instance for every test method, so these fields never carry balances,
     * payments or gifts from one test into another.
     */
    public PaymentHandlerTest() throws Exception {
        state = ServerState.seeded();
        settings = new PaymentSettingsHandler(state);
        payments = new PaymentHandler(state, settings);
        account = state.createAccount("payer@example.com");
        card = state.cards().issue(account, "KW", "KWD", "DC-KW-101", 0);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The card number goes in encrypted, and the newlines in the cipher text become the
     * two-character escape \n. Left raw, they would break the JSON string literal; the parser
     * turns the escape back into a newline. featureId and the reloadCard wrapper are fixed, and
     * only payWith, the amount, the currency and the card number vary.
     */
    private JsonObject reload(int payWith, int amount, String currency, String number) throws ApiError {
        return payments.initialize(account, "reload", json("{\"paymentInitData\":{\"countryCode\":\"KW\",\"currencyCode\":\""
                + currency + "\",\"featureId\":5,\"payWith\":" + payWith + ",\"payAmount\":" + amount
                + "},\"reloadCard\":{\"cardNumber\":\"" + FieldCipher.encrypt(number).replace("\n", "\\n") + "\"}}"));
    }

    /**
     * Only ApiError is caught. Any other exception still fails the test. A call that returns
     * normally fails with "accepted", so each use asserts both the refusal and its code.
     */
    private int refused(ThrowingCall call) {
        try {
            call.run();
        } catch (ApiError e) {
            return e.errorCode;
        }
        throw new AssertionError("accepted");
    }

    /**
     * Runnable cannot throw the checked ApiError, so the lambdas passed to refused() need this
     * interface.
     */
    private interface ThrowingCall {
        void run() throws ApiError;
    }

    /**
     * The greedy pattern drops everything up to the last "/api", so a url ending in
     * "/api/knet/pay?x=1" becomes "/knet/pay?x=1". Both maps are empty and the body is "".
     */
    private Object page(String method, String url) throws ApiError {
        String path = url.replaceFirst("^.*/api", "");
        return payments.page(new Request(method, path, Collections.emptyMap(), Collections.emptyMap(), ""));
    }

    @Test
    public void aCountryGetsItsOwnGatewaysAndOnlyItsOfferedAmountsInItsCurrencyArePaid() throws Exception {
        // Gateways are per country: Kuwait has two, the Emirates list CYBERSOURCE first, and an
        // unknown code is refused rather than given an empty list.
        assertEquals(2, settings.paymentOptions("KW").size());
        assertEquals("CYBERSOURCE", settings.paymentOptions("AE").get(0).getAsJsonObject().get("identifier").getAsString());
        assertEquals(PaymentSettingsHandler.UNKNOWN_COUNTRY, refused(() -> settings.paymentOptions("XX")));

        // The first three calls each break one rule: 7 KWD is not an offered amount, AED is not
        // Kuwait's currency, and 9 is not a gateway. Each gives BAD_PAYMENT. A valid payment for
        // an unknown card gives NO_SUCH_CARD instead.
        assertEquals(PaymentHandler.BAD_PAYMENT, refused(() -> reload(1, 7, "KWD", card.number)));
        assertEquals(PaymentHandler.BAD_PAYMENT, refused(() -> reload(1, 10, "AED", card.number)));
        assertEquals(PaymentHandler.BAD_PAYMENT, refused(() -> reload(9, 10, "KWD", card.number)));
        assertEquals(PaymentHandler.NO_SUCH_CARD, refused(() -> reload(1, 10, "KWD", "6001000011112222")));
        assertTrue(reload(2, 10, "KWD", card.number).get("referenceID").getAsString().startsWith("REF"));
    }

    @Test
    public void theKnetPageAnswersUnpaidUntilPaidAndOnlyThenTheReloadIsApplied() throws Exception {
        // The balance is read before anything is paid, so 84 can check that exactly 20 was added.
        double before = card.balance;
        JsonObject knet = reload(1, 20, "KWD", card.number);
        String id = knet.get("paymentId").getAsString();

        // Until the page is POSTed, a GET only links to the failure page, the balance stays put,
        // and a failure receipt is available with trackId "TRK" plus the paymentId.
        assertTrue(((Page) page("GET", knet.get("url").getAsString())).html.contains("/knet/failure?paymentId=" + id));
        assertEquals(before, card.balance, 0.001);
        assertEquals("TRK" + id, payments.failureReceipt(account, id).get("trackId").getAsString());

        assertTrue(((Page) page("POST", knet.get("url").getAsString())).html.contains("/knet/success?paymentId=" + id));
        // The second POST to the same page must not add the amount again; the balance check below
        // passes only if the reload is applied once.
        page("POST", knet.get("url").getAsString());
        assertEquals(before + 20, card.balance, 0.001);
        assertEquals("Reload", card.history().get(0).getAsJsonObject().get("transactionCategoryTitle").getAsString());
        // Once the payment has gone through, a failure receipt is refused. For an account that
        // does not own the payment, the id is simply not found.
        assertEquals(PaymentHandler.PAYMENT_WENT_THROUGH, refused(() -> payments.failureReceipt(account, id)));
        Account other = state.createAccount("other@example.com");
        assertEquals(PaymentHandler.NO_SUCH_PAYMENT, refused(() -> payments.failureReceipt(other, id)));
    }

    @Test
    public void aPaidEGiftIsRecordedAgainstItsSender() throws Exception {
        // The two %s take the encrypted sender and recipient addresses; the amount 25 is paid with
        // payWith 1.
        String gift = "{\"paymentInitData\":{\"countryCode\":\"KW\",\"currencyCode\":\"KWD\",\"featureId\":10,"
                + "\"payWith\":1,\"payAmount\":25},\"sendEGift\":{\"cardDesignId\":\"EG101\",\"fromEmail\":\"%s\","
                + "\"toEmail\":\"%s\",\"message\":\"Enjoy\"}}";
        String from = FieldCipher.encrypt(account.email).replace("\n", "\\n");
        // A recipient that is not an email address is refused at initialize, before any page is
        // shown.
        assertEquals(PaymentHandler.BAD_PAYMENT, refused(() -> payments.initialize(account, "egift",
                json(String.format(gift, from, FieldCipher.encrypt("no address").replace("\n", "\\n"))))));
        JsonObject knet = payments.initialize(account, "egift",
                json(String.format(gift, from, FieldCipher.encrypt("friend@example.com").replace("\n", "\\n"))));
        // Initializing alone records nothing; the gift is stored against its sender only when the
        // page is POSTed at 103.
        assertEquals(0, payments.giftsOf(account).size());

        page("POST", knet.get("url").getAsString());
        JsonObject sent = payments.giftsOf(account).get(0);
        assertEquals("friend@example.com", sent.get("toEmail").getAsString());
        assertEquals(25, sent.get("amount").getAsInt());
        // Without an account the result is NOT_SIGNED_IN, even for an empty body that carries no
        // payment data at all.
        assertEquals(PaymentHandler.NOT_SIGNED_IN, refused(() -> payments.initialize(null, "egift", json("{}"))));
    }
}
