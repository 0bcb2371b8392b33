/*
 * An exception that carries only a message, passed unchanged to the app.util.RequestException
 * constructor, so callers can single this case out by its class.
 */
package util;

/** HTTP 456, thrown by CommunicationManager; WebServices reports it as channel 1 event 19. */
public class DeviceCountExceededException extends app.util.RequestException {

    public DeviceCountExceededException(String message) {
        super(message);
    }
}
