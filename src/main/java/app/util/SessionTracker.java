package app.util;

/**
 * Session tracking, as the Application class declares it; nothing calls a member of it.
 */
public interface SessionTracker {
}
