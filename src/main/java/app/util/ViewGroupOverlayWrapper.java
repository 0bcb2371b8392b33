package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Forwards to the host's ViewGroupOverlay, fetched once here. Overlay content draws above the
 * host's children and takes no part in layout.
 */
class ViewGroupOverlayWrapper implements OverlayHost {
    private final ViewGroupOverlay overlay;

    ViewGroupOverlayWrapper(ViewGroup host) {
        this.overlay = host.getOverlay();
    }

    @Override
    public void addDrawable(Drawable who) {
        this.overlay.add(who);
    }

    @Override
    public void removeDrawable(Drawable who) {
        this.overlay.remove(who);
    }

    @Override
    public void addView(View view) {
        // A view that already has a parent is removed from that parent first.
        this.overlay.add(view);
    }

    @Override
    public void removeView(View view) {
        this.overlay.remove(view);
    }
}
