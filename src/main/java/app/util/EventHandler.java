/*
 * Callback that takes an event code and payload and returns an int result.
 */
package app.util;

public interface EventHandler {

    int eventNotify(int eventCode, Object data);

}
