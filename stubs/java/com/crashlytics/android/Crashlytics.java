// Stand-in for com.crashlytics.android.Crashlytics, the Fabric crash-reporting kit. The app only makes
// one and hands it to app.util.CrashReporter, which does the crash recording on the device; nothing is
// uploaded.
package com.crashlytics.android;

/**
 * Empty here; the real Crashlytics class carries static methods for logging, exceptions and keys.
 */
public class Crashlytics {
}
