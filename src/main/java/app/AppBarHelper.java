/*
 * Reads whether a CoordinatorLayout app bar can scroll and whether it is fully collapsed, and
 * switches nested scrolling on a view; every method is static and holds no state.
 */
package app;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * App bar state read through the design library's public API, for FixedScrollingViewBehavior.
 */
public class AppBarHelper {

    /** True when the app bar has children that scroll it off (a non-zero scroll range). */
    public static boolean isScrollable(AppBarLayout appBar) {
        return appBar.getTotalScrollRange() != 0;
    }

    /** True when the app bar's behavior has moved it up by its whole scroll range. */
    public static boolean isCollapsed(AppBarLayout appBar) {
        // Only a child of a CoordinatorLayout carries a Behavior; with any other parent's params
        // the bar is reported as not collapsed.
        ViewGroup.LayoutParams params = appBar.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            return false;
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        // The behavior's offset grows negative as the bar moves up, so full collapse is offset
        // equal to minus the range: with a 168 px range it is collapsed at -168. With a zero
        // range, an offset of 0 also counts as collapsed.
        return behavior instanceof AppBarLayout.Behavior
                && ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset() == -appBar.getTotalScrollRange();
    }

    public static void setScrollingEnabled(View view, boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(view, enabled);
    }
}
