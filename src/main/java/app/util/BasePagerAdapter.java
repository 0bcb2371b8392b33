/*
 * Subclasses supply the pages; refresh only fires the adapter's data-change notification.
 */
package app.util;

import android.support.v4.view.PagerAdapter;

/**
 * A PagerAdapter whose pages are rebuilt on refresh().
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public void refresh() {
        notifyDataSetChanged();
    }
}
