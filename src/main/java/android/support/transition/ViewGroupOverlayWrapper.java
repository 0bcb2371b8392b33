/*
 * Adapts a ViewGroup's platform overlay to the ViewGroupOverlayImpl interface. The constructor
 * fetches the host's overlay once, and each method passes its drawable or view straight to it, so
 * added items draw above the host's content until they are removed or cleared.
 */
package android.support.transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewGroupOverlayWrapper implements ViewGroupOverlayImpl {
    private final ViewGroupOverlay overlay;

    ViewGroupOverlayWrapper(ViewGroup host) {
        this.overlay = host.getOverlay();
    }

    @Override
    public void add(Drawable who) {
        this.overlay.add(who);
    }

    @Override
    public void remove(Drawable who) {
        this.overlay.remove(who);
    }

    @Override
    public void clear() {
        this.overlay.clear();
    }

    @Override
    public void add(View view) {
        this.overlay.add(view);
    }

    @Override
    public void remove(View view) {
        this.overlay.remove(view);
    }
}
