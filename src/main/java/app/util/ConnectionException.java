/*
 * An unchecked ApiException subtype that callers can catch separately from the others.
 */
package app.util;

public class ConnectionException extends ApiException {

    public ConnectionException(String message) {
        super(message);
    }
}
