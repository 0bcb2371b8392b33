package com.jaldara.mena.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.AppBarHelper;

/**
 * Scrolling view behavior that measures a match_parent child to fill the space below the app bar,
 * including the app bar's scroll range.
 */
public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
        super();
    }

    public FixedScrollingViewBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onMeasureChild(final CoordinatorLayout parent, final View child, final int parentWidthMeasureSpec, final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
        // Only match_parent children are measured here; all others use the default measuring.
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            final List<View> dependencies = parent.getDependencies(child);
            // Returning false hands measuring back to CoordinatorLayout's default.
            if (dependencies.isEmpty()) return false;

            final AppBarLayout appBar = findAppBarLayout(dependencies);

            // Only a scrollable app bar changes the measured height. A collapsed one also turns
            // scrolling on for the child.
            if (appBar != null && AppBarHelper.isScrollable(appBar)) {
                if (AppBarHelper.isCollapsed(appBar)) {
                    AppBarHelper.setScrollingEnabled(child, true);
                }

                // For example, with a parent of 1920, an app bar measured at 560, originalHeight
                // 400 and heightUsed 0, the child gets exactly 1920 - 560 + min(400, 1920) = 1760.
                final int originalHeight = appBar.getTotalScrollRange();

                // Exact height: the space below the app bar plus its range, capped by the space left over
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(parent.getHeight() - appBar.getMeasuredHeight() + Math.min(originalHeight, parent.getHeight() - heightUsed), View.MeasureSpec.EXACTLY), heightUsed);

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout in the list, or null if there is none.
     */
    private static AppBarLayout findAppBarLayout(final List<View> views) {
        final int size = views.size();
        for (int i = 0; i < size; i++) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
