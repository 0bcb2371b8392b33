/*
 * An ApiException that carries only a message.
 */
package app.util;

public class RequestException extends ApiException {

    public RequestException(String message) {
        super(message);
    }
}
