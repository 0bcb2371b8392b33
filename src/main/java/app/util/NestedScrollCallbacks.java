/*
 * Extends the nested-scrolling parent contract with an overload of each callback that takes an
 * extra int type argument, so an implementer can tell apart the kinds of scroll its children
 * report.
 */
package app.util;

import android.support.v4.view.NestedScrollingParent;
import android.view.View;

public interface NestedScrollCallbacks extends NestedScrollingParent {
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);
}
