/*
 * Runtime exception whose message is wrapped with one newline before and after it.
 */
package app.util;

public class MessageException extends RuntimeException {

    MessageException(String message) {
        super(formatMessage(message));
    }

    private static String formatMessage(String message) {
        return "\n" + message + "\n";
    }
}
