package server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the backend stand-in (stubs/server): the /pay paths and the payment gateways' pages. A
 * payment is initialized for a reload of the account's card, a new card or an e-gift; the gateway's page
 * (KNET's, opened in the app's WebView, or CyberSource's, opened in the browser) is a billing stand-in:
 * it answers unpaid (it sends the browser to the knetFailure URL of server.properties) unless a test's
 * own call, a POST to the page standing for the customer paying on it, has set the payment paid. Only
 * then is the payment applied: the reload to the card's balance, the new card to the account, the
 * e-gift recorded against its sender.
 */
class PaymentHandler implements Handler {

    static final String KNET = "KNET";
    static final String CYBERSOURCE = "CYBERSOURCE";
    /** The featureId paymentInitData carries for each kind of payment. */
    static final int FEATURE_NEW_CARD = 3;
    static final int FEATURE_RELOAD = 5;
    static final int FEATURE_EGIFT = 10;

    /** The seed's amount categories ("denominations") a reload or new card and an e-gift are paid from. */
    static final String RELOAD_AMOUNTS = "1";
    static final String EGIFT_AMOUNTS = "2";

    static final int NOT_SIGNED_IN = 4010;
    static final int BAD_PAYMENT = 4020;
    static final int NO_SUCH_CARD = 4021;
    static final int NO_SUCH_PAYMENT = 4022;
    static final int PAYMENT_WENT_THROUGH = 4024;
    static final int HAS_CARD = 4025;

    private final ServerState state;
    private final PaymentSettingsHandler settings;
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<Long, List<JsonObject>> giftsBySender = new HashMap<>();
    private long lastPaymentId = 500000;

    PaymentHandler(ServerState state, PaymentSettingsHandler settings) {
        this.state = state;
        this.settings = settings;
    }

    /** One initialized payment. */
    static final class Payment {
        String id;
        String trackId;
        String referenceId;
        String gateway;
        String kind;
        Account account;
        int amount;
        String currencyCode;
        String countryCode;
        String cardNumber;
        String cardDesignId;
        String fromEmail;
        String toEmail;
        String message;
        boolean paid;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        request.requireMethod("POST");
        if (request.parts.size() == 3 && request.parts.get(1).equals("initialize")) {
            // POST /pay/initialize/{reload|newcard|egift} PaymentInitializeRequest
            return initialize(request.session().account(), request.parts.get(2), request.json());
        }
        if (request.path.equals("/pay/knet/failureReceiptData")) {
            // POST /pay/knet/failureReceiptData {paymentId}
            return failureReceipt(request.session().account(), string(request.json(), "paymentId"));
        }
        throw ApiError.status(404, "no such path");
    }

    synchronized JsonObject initialize(Account account, String kind, JsonObject body) throws ApiError {
        if (account == null) {
            throw ApiError.envelope(NOT_SIGNED_IN, "Please sign in first.", "Payment");
        }
        JsonObject data = body.has("paymentInitData") && body.get("paymentInitData").isJsonObject()
                ? body.getAsJsonObject("paymentInitData") : new JsonObject();
        Payment payment = new Payment();
        payment.account = account;
        payment.kind = kind;
        payment.countryCode = string(data, "countryCode");
        payment.currencyCode = string(data, "currencyCode");
        payment.amount = integer(data, "payAmount");
        int featureId = integer(data, "featureId");
        JsonObject option = settings.paymentOption(payment.countryCode, integer(data, "payWith"));
        if (option == null) {
            throw ApiError.envelope(BAD_PAYMENT, "This payment method is not offered here.", "Payment");
        }
        payment.gateway = option.get("identifier").getAsString();
        switch (kind) {
            case "reload":
                requireFeature(featureId, FEATURE_RELOAD);
                requireAmount(payment, RELOAD_AMOUNTS, "other");
                payment.cardNumber = decrypted(body.getAsJsonObject("reloadCard"), "cardNumber");
                Card card = state.cards().cardOf(account);
                if (card == null || !card.number.equals(payment.cardNumber)) {
                    throw ApiError.envelope(NO_SUCH_CARD, "This card is not registered to your account.", "Payment");
                }
                break;
            case "newcard":
                requireFeature(featureId, FEATURE_NEW_CARD);
                requireAmount(payment, RELOAD_AMOUNTS, "initial");
                payment.cardDesignId = string(body.getAsJsonObject("getNewCard"), "cardDesignId");
                if (state.cards().cardOf(account) != null) {
                    throw ApiError.envelope(HAS_CARD, "Your account already has a card.", "Payment");
                }
                break;
            case "egift":
                requireFeature(featureId, FEATURE_EGIFT);
                requireAmount(payment, EGIFT_AMOUNTS, "initial");
                JsonObject gift = body.getAsJsonObject("sendEGift");
                payment.cardDesignId = string(gift, "cardDesignId");
                payment.fromEmail = decrypted(gift, "fromEmail");
                payment.toEmail = decrypted(gift, "toEmail");
                payment.message = string(gift, "message");
                if (payment.toEmail == null || !payment.toEmail.contains("@")) {
                    throw ApiError.envelope(BAD_PAYMENT, "The gift's addresses are not valid.", "Payment");
                }
                break;
            default:
                throw ApiError.status(404, "no such path");
        }
        payment.id = String.valueOf(++lastPaymentId);
        payment.trackId = "TRK" + payment.id;
        payment.referenceId = "REF" + payment.id;
        payments.put(payment.id, payment);

        JsonObject response = new JsonObject();
        if (KNET.equals(payment.gateway)) {
            response.addProperty("paymentId", payment.id);
            response.addProperty("url", serverUrl() + "/pay/knet/page/" + payment.id);
        } else {
            response.addProperty("referenceID", payment.referenceId);
            response.addProperty("url", serverUrl() + "/pay/cs/page/" + payment.referenceId);
        }
        return response;
    }

    /** The ids of an unpaid KNET payment of the account, for the "payment failed" receipt. */
    synchronized JsonObject failureReceipt(Account account, String paymentId) throws ApiError {
        Payment payment = payments.get(paymentId);
        if (payment == null || payment.account != account || !KNET.equals(payment.gateway)) {
            throw ApiError.envelope(NO_SUCH_PAYMENT, "No such payment.", "Payment");
        }
        if (payment.paid) {
            throw ApiError.envelope(PAYMENT_WENT_THROUGH, "This payment went through.", "Payment");
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("referenceId", payment.referenceId);
        receipt.addProperty("paymentId", payment.id);
        receipt.addProperty("trackId", payment.trackId);
        return receipt;
    }

    /**
     * The gateways' pages, served without AuthKey (a browser opens them): GET /pay/knet/page/{paymentId}
     * sends the browser on to the knetSuccess URL once the payment is paid, else to knetFailure;
     * GET /pay/cs/page/{referenceID} shows whether it is paid. A POST to either page pays the payment.
     */
    synchronized Object page(Request request) throws ApiError {
        Payment payment = request.parts.size() == 4 ? find(request.parts.get(1), request.parts.get(3)) : null;
        if (payment == null) {
            throw ApiError.status(404, "no such payment");
        }
        if (request.method.equals("POST")) {
            pay(payment);
        } else {
            request.requireMethod("GET");
        }
        if (KNET.equals(payment.gateway)) {
            String next = setting(payment.paid ? "knetSuccess" : "knetFailure") + "?paymentId=" + payment.id;
            return new Page("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head>"
                    + "<body><a href=\"" + next + "\">KNET</a></body></html>");
        }
        return new Page("<html><body>" + (payment.paid ? "Paid" : "Not paid") + "</body></html>");
    }

    private Payment find(String gateway, String id) {
        for (Payment payment : payments.values()) {
            if ("knet".equals(gateway) && KNET.equals(payment.gateway) && payment.id.equals(id)
                    || "cs".equals(gateway) && CYBERSOURCE.equals(payment.gateway) && payment.referenceId.equals(id)) {
                return payment;
            }
        }
        return null;
    }

    /** Applies the payment once. */
    synchronized void pay(Payment payment) {
        if (payment.paid) {
            return;
        }
        CardRegistry cards = state.cards();
        switch (payment.kind) {
            case "reload":
                synchronized (cards) {
                    cards.card(payment.cardNumber).record("Reload", payment.amount, null, "Mobile app",
                            "HistoryIcon_PurchaseCard");
                }
                break;
            case "newcard":
                synchronized (cards) {
                    cards.issue(payment.account, payment.countryCode, payment.currencyCode, payment.cardDesignId,
                            payment.amount);
                }
                break;
            default:
                JsonObject gift = new JsonObject();
                gift.addProperty("paymentId", payment.id);
                gift.addProperty("toEmail", payment.toEmail);
                gift.addProperty("cardDesignId", payment.cardDesignId);
                gift.addProperty("amount", payment.amount);
                gift.addProperty("currencyCode", payment.currencyCode);
                gift.addProperty("message", payment.message);
                giftsBySender.computeIfAbsent(payment.account.customerId, id -> new ArrayList<>()).add(gift);
                break;
        }
        payment.paid = true;
    }

    /** The e-gifts the account has paid for. */
    synchronized List<JsonObject> giftsOf(Account account) {
        return new ArrayList<>(giftsBySender.getOrDefault(account.customerId, new ArrayList<>()));
    }

    private void requireFeature(int featureId, int expected) throws ApiError {
        if (featureId != expected) {
            throw ApiError.envelope(BAD_PAYMENT, "This payment is not for this purpose.", "Payment");
        }
    }

    /** The amount must be one the country offers for the purpose, in the country's currency. */
    private void requireAmount(Payment payment, String category, String list) throws ApiError {
        settings.requireCountry(payment.countryCode);
        JsonObject byCategory = state.seedObject("denominations").getAsJsonObject(payment.countryCode);
        JsonObject amounts = byCategory == null ? null : byCategory.getAsJsonObject(category);
        boolean offered = amounts != null && amounts.has(list)
                && amounts.getAsJsonArray(list).contains(new JsonPrimitive(payment.amount));
        if (!offered || !currencyOf(payment.countryCode).equals(payment.currencyCode)) {
            throw ApiError.envelope(BAD_PAYMENT, "This amount cannot be paid.", "Payment");
        }
    }

    private String currencyOf(String countryCode) {
        for (JsonElement country : state.seedList("countries")) {
            if (country.getAsJsonObject().get("countryCode").getAsString().equals(countryCode)) {
                return country.getAsJsonObject().get("currencyCode").getAsString();
            }
        }
        return "";
    }

    private static String string(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null
                : object.get(name).getAsString();
    }

    private static int integer(JsonObject object, String name) {
        try {
            return object.has(name) ? object.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A field the app encrypts, read back; null when missing or not the app's cipher text. */
    private static String decrypted(JsonObject object, String name) {
        String value = string(object, name);
        try {
            return value == null ? null : FieldCipher.decrypt(value);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static String serverUrl() {
        return setting("serverUrl");
    }

    /** A setting of src/main/assets/server.properties, as the app reads it. */
    private static String setting(String name) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(StubServer.SETTINGS_FILE), StandardCharsets.ISO_8859_1)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties.getProperty(name);
    }
}
