/*
 * An exception that carries only a message, passed unchanged to the app.util.ConnectionException
 * constructor, so handlers can single it out by its class.
 */
package util;

/** HTTP 423, thrown by CommunicationManager; WebServices reports it as channel 1 event 19. */
public class AccountLockedException extends app.util.ConnectionException {

    public AccountLockedException(String message) {
        super(message);
    }
}
