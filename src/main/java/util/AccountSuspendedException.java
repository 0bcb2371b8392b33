/*
 * An exception that carries only a message, passed unchanged to the app.util.ApiException
 * constructor, so callers can tell it apart by its class alone.
 */
package util;

/** HTTP 455, thrown by CommunicationManager; WebServices reports it as channel 1 event 19. */
public class AccountSuspendedException extends app.util.ApiException {

    public AccountSuspendedException(String message) {
        super(message);
    }
}
