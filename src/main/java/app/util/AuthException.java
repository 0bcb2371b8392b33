/*
 * Marks an unauthorized reply; as an ApiException it is unchecked.
 */
package app.util;

/** HTTP 401: WebServices starts the initialize handshake and resends the request. */
public class AuthException extends ApiException {

    public AuthException(String message) {
        super(message);
    }
}
