package server;

/**
 * Part of the backend stand-in (stubs/server): the /settings paths.
 */
class SettingsHandler implements Handler {

    private final ServerState state;

    SettingsHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        String name = request.parts.size() > 1 ? request.parts.get(1) : "";
        switch (name) {
            case "countries":
                // GET /settings/countries: the country list (WebServices wraps it as countryList)
                request.requireMethod("GET");
                return state.seedList("countries");
            default:
                throw ApiError.status(404, "no such path");
        }
    }
}
