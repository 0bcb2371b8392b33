/*
 * Aliases the support library's pager page-change listener under this package.
 */
package app.util;

import android.support.v4.view.ViewPager;

public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {}
