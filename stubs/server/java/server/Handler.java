package server;

/**
 * Part of the backend stand-in (stubs/server): serves one family of paths (Backend.route).
 */
public interface Handler {

    /**
     * Returns what goes into the reply's "response" field: a JSON tree, or any object Gson writes (a
     * list for the app's list replies), or null.
     */
    Object handle(Request request) throws ApiError;
}
