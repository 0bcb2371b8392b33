package app.util;

/**
 * The session tracker the Application class creates when it sets up its components.
 */
public class SessionTrackerImpl implements SessionTracker {
}
