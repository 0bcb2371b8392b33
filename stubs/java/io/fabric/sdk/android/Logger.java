// Stand-in for io.fabric.sdk.android.Logger (Fabric SDK): the one method app.util.CrashMarker calls.
package io.fabric.sdk.android;

public interface Logger {
    void e(String tag, String text, Throwable throwable);
}
