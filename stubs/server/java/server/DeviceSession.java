package server;

/**
 * Part of the backend stand-in (stubs/server): one device as /user/initialize registered it, with the
 * session key it handed out and the account signed in on it.
 */
public class DeviceSession {

    /** The hardwareDeviceId text the app sent (encrypted by the app), without line breaks. */
    public final String deviceId;
    String sessionKey;
    Account account;
    /** Set when the account signed in on more devices than allowed pushed this one out (reply 456). */
    boolean signedOutByDeviceLimit;

    DeviceSession(String deviceId) {
        this.deviceId = deviceId;
    }

    public Account account() {
        return account;
    }
}
