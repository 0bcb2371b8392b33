/*
 * Holds one shared counter, created on first use, that counts down wrong passcodes from 5.
 */
package app.util;

/**
 * The passcode session: how many wrong passcodes may still be entered before the app data is
 * reset. Kept in memory.
 */
public class SessionManager {

    private static final int MAX_ATTEMPTS = 5;
    private static SessionManager instance;
    private int attemptCount = MAX_ATTEMPTS;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** A passcode was set or entered: all attempts are available again. */
    public synchronized void startSession() {
        // Both startSession and clearSession set the same full count.
        attemptCount = MAX_ATTEMPTS;
    }

    public synchronized void clearSession() {
        attemptCount = MAX_ATTEMPTS;
    }

    /** Counts one wrong passcode; false once none is left. */
    public synchronized boolean hasRemainingAttempts() {
        // The counter drops before the test, so from 5 the calls return true, true, true, true,
        // then false on the fifth wrong passcode. Further calls go below 0 and keep returning
        // false.
        attemptCount--;
        return attemptCount > 0;
    }

    /** Attempts left; 5 means no wrong passcode yet. */
    public synchronized int getAttemptCount() {
        return attemptCount;
    }
}
