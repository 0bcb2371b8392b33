/*
 * An unchecked exception that carries only a message; its subclasses mark the kind of failure.
 */
package app.util;

/**
 * A backend status that ends a request without a reply body. WebServices posts every kind but
 * AuthException as channel 1 event 19 with the message as the error text.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
