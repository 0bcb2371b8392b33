/*
 * An ApiException that carries only a message.
 */
package app.util;

public class ServerException extends ApiException {

    public ServerException(String message) {
        super(message);
    }
}
