package app.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * A stop-watch-like timer that can be used to measure how long a certain section of code took to run.
 */
public class StopWatch {

  private final String label;
  private final String tag;
  private final boolean disabled;

  private long startTime;
  private long elapsedMillis;

  /**
   * Creates a new {@link StopWatch} with the given label. It will log output to {@link Log} under
   * the given tag, but only if that tag {@link Log#isLoggable(String, int) is loggable}
   * at the verbose level. This determination is made at construction time.
   */
  public StopWatch(String label, String tag) {
    this.label = label;
    this.tag = tag;
    this.disabled = !Log.isLoggable(tag, Log.VERBOSE);
  }

  /**
   * Starts the timer.
   */
  public synchronized void start() {
    if (disabled) {
      return;
    }
    startTime = SystemClock.elapsedRealtime();
    // Clearing the elapsed time lets the next stop() log again.
    elapsedMillis = 0;
  }

  /**
   * Stops the timer and logs the total elapsed time between this call and the matching
   * {@link #start()}.
   */
  public synchronized void stop() {
    if (disabled) {
      return;
    }
    // A non-zero value means this start was already logged, so repeated stop() calls are ignored.
    // A 0 ms interval does not count, and the next call logs again.
    if (elapsedMillis != 0) {
      return;
    }
    // The elapsed realtime clock is monotonic, so wall-clock changes do not affect the
    // measurement.
    elapsedMillis = SystemClock.elapsedRealtime() - startTime;
    logElapsed();
  }
  
  private void logElapsed() {
    Log.v(tag, label + ": " + elapsedMillis + "ms");
  }

}
