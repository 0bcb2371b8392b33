/*
 * Contract for a menu shown as a list that can be dismissed.
 */
package app.util;

import android.widget.ListView;

public interface ShowableListMenu {
    boolean isShowing();

    void show();

    void dismiss();

    ListView getListView();
}
