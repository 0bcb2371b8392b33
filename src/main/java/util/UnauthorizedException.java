/*
 * An exception that carries only a message, passed unchanged to the app.util.AuthException
 * constructor, so callers can tell it apart by its class alone.
 */
package util;

/** HTTP 401, thrown by CommunicationManager; WebServices answers it with the initialize handshake. */
public class UnauthorizedException extends app.util.AuthException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
