/*
 * An exception that carries only a message, passed unchanged to the app.util.ServerException
 * constructor, so callers can tell it apart by its class alone.
 */
package util;

/** HTTP 440, thrown by CommunicationManager; WebServices reports it as channel 1 event 19. */
public class SessionTimeoutException extends app.util.ServerException {

    public SessionTimeoutException(String message) {
        super(message);
    }
}
