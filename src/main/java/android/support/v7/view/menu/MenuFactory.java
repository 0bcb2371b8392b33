/*
 * Wraps support-library menus, menu items and submenus in framework Menu, MenuItem and SubMenu
 * adapters built from the given Context, so callers can pass them where platform types are
 * expected. Only item creation depends on the running platform release.
 */
package android.support.v7.view.menu;

import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public final class MenuFactory {

    /**
     * Builds a new wrapper on every call with no caching, so two calls for one menu give distinct
     * objects.
     */
    public static Menu createMenu(Context context, SupportMenu menu) {
        return new MenuWrapperICS(context, menu);
    }

    public static MenuItem createMenuItem(Context context, SupportMenuItem menuItem) {
        // Jelly Bean and later get the Jelly Bean item wrapper; older releases get the plain
        // wrapper.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ? new MenuItemWrapperJB(context, menuItem)
                : new MenuItemWrapperICS(context, menuItem);
    }

    /**
     * Unlike items, submenus get the same wrapper class whatever the SDK level.
     */
    public static SubMenu createSubMenu(Context context, SupportSubMenu subMenu) {
        return new SubMenuWrapperICS(context, subMenu);
    }

}
