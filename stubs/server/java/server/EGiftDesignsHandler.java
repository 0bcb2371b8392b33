package server;

/**
 * Part of the backend stand-in (stubs/server): the e-gift card designs by category, from the seed data
 * ("egiftDesignCategories"), for the countries served.
 */
class EGiftDesignsHandler implements Handler {

    private final ServerState state;
    private final PaymentSettingsHandler settings;

    EGiftDesignsHandler(ServerState state, PaymentSettingsHandler settings) {
        this.state = state;
        this.settings = settings;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        if (request.parts.size() == 4 && request.parts.get(3).equals("all")) {
            // GET /designs/egift/{country}/all: a list (WebServices wraps it as designCategories)
            request.requireMethod("GET");
            settings.requireCountry(request.parts.get(2));
            return state.seedList("egiftDesignCategories");
        }
        throw ApiError.status(404, "no such path");
    }
}
