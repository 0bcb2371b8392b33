package server;

import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): what the card screens read besides the cards. GET
 * /designs/digitalcard/{country}/all (seed "digitalCardDesigns"), GET
 * /settings/denomination/{country}/{category} (seed "denominations") and POST
 * /user/set/minimumbalance, the low-balance reminder kept on the account's card.
 */
class CardSettingsHandler implements Handler {

    private final ServerState state;

    CardSettingsHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        switch (request.parts.get(0)) {
            case "designs":
                request.requireMethod("GET");
                JsonObject designs = state.seedObject("digitalCardDesigns");
                String country = request.parts.size() == 4 && "all".equals(request.parts.get(3))
                        ? request.parts.get(2) : "";
                if (!designs.has(country)) {
                    throw ApiError.status(404, "no such path");
                }
                // a list: WebServices wraps it as designCategories
                return designs.getAsJsonArray(country);
            case "settings":
                request.requireMethod("GET");
                JsonObject amounts = request.parts.size() == 4
                        ? state.seedObject("denominations").getAsJsonObject(request.parts.get(2)) : null;
                if (amounts == null || !amounts.has(request.parts.get(3))) {
                    throw ApiError.envelope(7040, "No amounts are offered here.", "Amounts");
                }
                return amounts.getAsJsonObject(request.parts.get(3));
            default:
                return minimumBalance(request);
        }
    }

    /** CardMinimumBalanceRequest: the encrypted email must be the signed-in account's. */
    private Object minimumBalance(Request request) throws ApiError {
        request.requireMethod("POST");
        JsonObject body = request.json();
        Account account = request.session().account();
        if (account == null || !account.email.equalsIgnoreCase(String.valueOf(
                CardHandler.decrypt(CardHandler.text(body, "emailAddress"))))) {
            throw ApiError.envelope(4000, "Please sign in first.", "Sign in");
        }
        CardRegistry cards = state.cards();
        synchronized (cards) {
            Card card = cards.cardOf(account);
            if (card == null) {
                throw ApiError.envelope(7035, "This card is not registered to your account.", "Card");
            }
            card.minimumBalanceLimit = body.get("minimumBalanceLimit").getAsInt();
        }
        return null;
    }
}
