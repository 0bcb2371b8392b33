package app.util;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public final class MenuFactory {

    public static Menu createMenu(Context context, CompatMenu menu) {
        return new MenuWrapper(context, menu);
    }

    public static MenuItem createMenuItem(Context context, CompatMenuItem menuItem) {
        // Jelly Bean and later get the Jelly Bean item wrapper; older releases get the plain
        // wrapper.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ? new JellyBeanMenuItemWrapper(context, menuItem)
                : new MenuItemWrapper(context, menuItem);
    }

    public static SubMenu createSubMenu(Context context, CompatSubMenu subMenu) {
        return new SubMenuWrapper(context, subMenu);
    }

}
