/*
 * A lazily created process-wide instance that holds a single running flag, which only start and
 * stop set.
 */
package app.util;

/**
 * Started when the application is created and stopped when it terminates. Nothing in the code says
 * what more it drives, so it only keeps whether it runs.
 */
public class BootstrapManager {
    private static BootstrapManager instance;

    /**
     * Guarded by the instance lock, since every method that touches it is synchronized.
     */
    private boolean running;

    public static synchronized BootstrapManager getInstance() {
        if (instance == null) {
            instance = new BootstrapManager();
        }
        return instance;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }
}
