/*
 * Keeps the kit, a marker over the current files directory, and a once-only flag in static fields.
 * install checks and clears the marker, then wraps the default uncaught-exception handler, but
 * only on its first call. The wrapper writes the marker through the static field, so a later
 * install redirects where it writes.
 */
package app.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import io.fabric.sdk.android.services.persistence.FileStore;

/**
 * Installs the crash kit, as Fabric.with does. An uncaught exception leaves a crash marker in the
 * app's files directory before the handler that was there before runs; a marker found at the next
 * install is reported as a crash of the previous session and cleared. The handler is set once per
 * process and writes to the files directory of the latest install.
 */
public class CrashReporter {
    private static final String CRASH_MARKER_NAME = "crash_marker";

    private static Crashlytics kit;
    private static CrashMarker crashMarker;
    private static boolean handlerInstalled;

    public static synchronized void install(final Context context, Crashlytics kit) {
        CrashReporter.kit = kit;
        crashMarker = new CrashMarker(CRASH_MARKER_NAME, new FileStore() {
            @Override
            public File getFilesDir() {
                // The directory is read from the captured context each time the marker is checked,
                // written or deleted.
                return context.getFilesDir();
            }
        });
        if (crashMarker.markerExists()) {
            AppLogger.logWarning("CrashReporter", "The previous session ended in a crash");
            crashMarker.deleteMarker();
        }
        // Wrapping only once stops repeated installs from chaining the handler onto itself.
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // The marker is written before delegating, because the previous handler may
                    // end the process.
                    crashMarker.createMarker();
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }
}
