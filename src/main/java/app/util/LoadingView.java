/*
 * Lets a screen show a progress message and hide it again.
 */
package app.util;

/**
 * A screen that can show a progress message over its content (DialogBackgroundActivity).
 */
public interface LoadingView {

    void show(String message);

    void hide();
}
