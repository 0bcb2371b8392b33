package server;

import java.security.GeneralSecurityException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): the /cards paths of the signed-in account. Cards are
 * created (a free digital card, or an existing card the device verified), verified by PIN or captcha,
 * refreshed, moved balance between, listed with their history and deactivated, on CardRegistry.
 */
class CardHandler implements Handler {

    private static final String ICON = "HistoryIcon_PurchaseCard";

    private final ServerState state;

    CardHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        request.requireMethod("POST");
        String name = String.join("/", request.parts.subList(1, request.parts.size()));
        JsonObject body = request.json();
        Account account = request.session() == null ? null : request.session().account();
        if (account == null) {
            throw ApiError.envelope(4000, "Please sign in first.", "Sign in");
        }
        CardRegistry cards = state.cards();
        synchronized (cards) {
            switch (name) {
                case "create":
                    return create(request, account, body, cards);
                case "getdetails":
                    return accountCard(account, text(body, "cardNumber"), cards).details();
                case "existing/getverificationtype":
                    return verificationType(body, cards);
                case "existing/verify":
                    return verify(request, body, cards);
                case "transfer":
                    return transfer(request, account, body, cards);
                case "history":
                    return accountCard(account, text(body, "cardNumber"), cards).history();
                case "deactivate":
                    Card lost = accountCard(account, text(body, "cardNumber"), cards);
                    lost.status = "Deactivated";
                    lost.customerId = null;
                    throw ApiError.envelope(0, "", "Your card has been reported lost and can no longer be used.", null);
                default:
                    throw ApiError.status(404, "no such path");
            }
        }
    }

    /**
     * POST /cards/create (NewCardClientRequest): with a cardNumber, registers the existing card this
     * device verified; without one, issues a free digital card of cardDesignId. One card per account.
     */
    private Object create(Request request, Account account, JsonObject body, CardRegistry cards) throws ApiError {
        if (cards.cardOf(account) != null) {
            throw ApiError.envelope(7033, "Your account already has a card.", "Card");
        }
        String number = number(text(body, "cardNumber"));
        if (number != null) {
            Card card = existingCard(number, cards);
            if (!cards.isVerified(request.session(), number)) {
                throw ApiError.envelope(7032, "Please verify the card first.", "Card");
            }
            cards.register(request.session().account(), card);
            card.record("Card registered", 0, null, "Mobile app", ICON);
            return card.details();
        }
        String amount = text(body, "amount");
        if (amount != null && Double.parseDouble(amount) > 0) {
            throw ApiError.envelope(7036, "A card with a balance must be paid for.", "Card");
        }
        String countryCode = text(body, "countryCode");
        String designId = text(body, "cardDesignId");
        if (countryCode == null || !hasDesign(countryCode, designId)) {
            throw ApiError.envelope(7037, "This card design is not available.", "Card");
        }
        return cards.issue(account, countryCode, text(body, "currencyCode"), designId, 0).details();
    }

    /** POST /cards/existing/getverificationtype: a PIN for cards that have one, else a captcha. */
    private Object verificationType(JsonObject body, CardRegistry cards) throws ApiError {
        Card card = existingCard(number(text(body, "cardNumber")), cards);
        JsonObject reply = new JsonObject();
        reply.addProperty("cardNumber", text(body, "cardNumber"));
        reply.addProperty("pin", card.pin != null);
        reply.addProperty("captcha", card.pin == null);
        if (card.pin == null) {
            reply.add("infoObject", cards.newCaptcha());
        }
        return reply;
    }

    /**
     * POST /cards/existing/verify (AddExistingCardRequest): the PIN (7029 when wrong, 4023 once the
     * card locks) or the captcha answer, sent in infoObject.captchaImage for the token in captchaInput
     * (5004 without a token it handed out, 5005 when wrong; both with a new captcha).
     */
    private Object verify(Request request, JsonObject body, CardRegistry cards) throws ApiError {
        Card card = existingCard(number(text(body, "cardNumber")), cards);
        if (card.pin != null) {
            if (!card.pin.equals(decrypt(text(body, "pinNumber")))) {
                if (++card.failedPinAttempts >= CardRegistry.MAX_PIN_ATTEMPTS) {
                    card.locked = true;
                    throw ApiError.envelope(4023, "This card is locked after too many wrong PINs.", "Card locked");
                }
                throw ApiError.envelope(7029, "The PIN is not correct.", "Wrong PIN");
            }
            card.failedPinAttempts = 0;
        } else {
            JsonObject info = body.has("infoObject") && body.get("infoObject").isJsonObject()
                    ? body.getAsJsonObject("infoObject") : new JsonObject();
            String token = text(info, "captchaInput");
            if (cards.captchaAnswer(token) == null) {
                throw ApiError.envelope(5004, "Please type the characters of the new picture.", "Captcha",
                        newCaptchaReply(cards));
            }
            if (!cards.solve(token, text(info, "captchaImage"))) {
                throw ApiError.envelope(5005, "The characters do not match the picture.", "Captcha",
                        newCaptchaReply(cards));
            }
        }
        cards.markVerified(request.session(), card);
        JsonObject reply = new JsonObject();
        reply.addProperty("verificationSuccessful", true);
        reply.add("cardDetails", card.details());
        return reply;
    }

    /**
     * POST /cards/transfer (TransferBalanceRequest): moves transferAmount between the account's card
     * and the existing card this device verified, whichever is fromCard; the other card's PIN, if it
     * has one, must come with it.
     */
    private Object transfer(Request request, Account account, JsonObject body, CardRegistry cards) throws ApiError {
        Card own = accountCard(account, text(body, "currentCustomerCardNumber"), cards);
        Card from = cards.card(number(text(body.getAsJsonObject("fromCard"), "cardNumber")));
        Card to = cards.card(number(text(body.getAsJsonObject("toCard"), "cardNumber")));
        if (from == null || to == null || from == to || (from != own && to != own)) {
            throw ApiError.envelope(7028, "We could not find this card.", "Card");
        }
        Card other = from == own ? to : from;
        JsonObject otherDetails = body.getAsJsonObject(from == own ? "toCard" : "fromCard");
        existingCard(other.number, cards);
        if (!cards.isVerified(request.session(), other.number)) {
            throw ApiError.envelope(7032, "Please verify the card first.", "Card");
        }
        if (other.pin != null && !other.pin.equals(decrypt(text(otherDetails, "pin")))) {
            throw ApiError.envelope(7029, "The PIN is not correct.", "Wrong PIN");
        }
        if (!from.currencyCode.equals(to.currencyCode)) {
            throw ApiError.envelope(7038, "Both cards must have the same currency.", "Transfer");
        }
        double amount = body.get("transferAmount").getAsDouble();
        if (amount <= 0 || amount > from.balance + 0.0005) {
            throw ApiError.envelope(7034, "The card's balance is not enough.", "Transfer");
        }
        from.record("Balance transfer", -amount, to.number, "Mobile app", ICON);
        to.record("Balance transfer", amount, from.number, "Mobile app", ICON);
        return null;
    }

    private JsonObject newCaptchaReply(CardRegistry cards) {
        JsonObject reply = new JsonObject();
        reply.add("infoObject", cards.newCaptcha());
        return reply;
    }

    /** The account's active card, which the (encrypted) number must name. */
    private Card accountCard(Account account, String encryptedNumber, CardRegistry cards) throws ApiError {
        Card card = cards.cardOf(account);
        if (card == null || !card.number.equals(number(encryptedNumber))) {
            throw ApiError.envelope(7035, "This card is not registered to your account.", "Card");
        }
        return card;
    }

    /** A known card that is free to be registered or verified. */
    private Card existingCard(String number, CardRegistry cards) throws ApiError {
        Card card = cards.card(number);
        if (card == null) {
            throw ApiError.envelope(7028, "We could not find this card.", "Card");
        }
        if (card.locked) {
            throw ApiError.envelope(4023, "This card is locked after too many wrong PINs.", "Card locked");
        }
        if (!"Success".equals(card.status)) {
            throw ApiError.envelope(7031, "This card has been deactivated.", "Card");
        }
        if (card.customerId != null) {
            throw ApiError.envelope(7030, "This card is already registered.", "Card");
        }
        return card;
    }

    private boolean hasDesign(String countryCode, String designId) {
        JsonObject designs = state.seedObject("digitalCardDesigns");
        if (designId == null || !designs.has(countryCode)) {
            return false;
        }
        for (JsonElement category : designs.getAsJsonArray(countryCode)) {
            for (JsonElement design : category.getAsJsonObject().getAsJsonArray("cards")) {
                if (designId.equals(design.getAsJsonObject().get("cardDesignId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A card number as the app sends it: encrypted, or plain as the backend handed it out. */
    static String number(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String plain = decrypt(text);
        return plain != null ? plain : text;
    }

    static String decrypt(String text) {
        try {
            return text == null ? null : FieldCipher.decrypt(text);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
