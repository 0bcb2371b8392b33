/*
 * Base for popup menus shown as lists, acting as both menu presenter and item click listener.
 * Subclasses supply showing, anchoring and offsets. This class keeps the anchor bounds and routes
 * list clicks back to the menu builder. It also offers static helpers that unwrap adapters, size
 * the list to its widest item and detect visible icons. The presenter hooks for action views do
 * nothing and report false.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.view.menu.MenuAdapter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPresenter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopup

        implements ShowableListMenu,
                MenuPresenter,
                AdapterView.OnItemClickListener {

    MenuPopup() {
    }

    /**
     * The adapter must be a MenuAdapter, either directly or wrapped in a HeaderViewListAdapter
     * when the list has headers or footers; anything else fails the cast.
     */
    protected static MenuAdapter unwrapAdapter(ListAdapter listAdapter) {
        if (listAdapter instanceof HeaderViewListAdapter) {
            return (MenuAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        return (MenuAdapter) listAdapter;
    }

    public void setAnchorBounds(Rect rect) {
        anchorBounds = rect;
    }

    public Rect getAnchorBounds() {
        return anchorBounds;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }


    private Rect anchorBounds;



    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setHorizontalOffset(int offset);


    public abstract void setAnchorView(View anchor);

    public abstract void setMenu(MenuBuilder menu);

    public abstract void setVerticalOffset(int offset);


    @Override
    public int getId() { return 0; }

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);


    @Override
    public boolean collapseItemActionView(MenuBuilder subMenu, MenuItemImpl parentMenu) { return false; }

    @Override
    public boolean expandItemActionView(MenuBuilder subMenu, MenuItemImpl parentMenu) { return false; }


    public abstract void setModal(boolean modal);

    public abstract void setDropDownGravity(int gravity);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter outerAdapter = (ListAdapter) parent.getAdapter();
        MenuAdapter adapter = unwrapAdapter(outerAdapter);
        // The item is taken from the outer adapter so that the position, which counts header rows,
        // matches the row that was clicked.
        MenuItem item = (MenuItem) outerAdapter.getItem(position);
        // isFlagEnabled returns true here, so the flag is 0; a subclass that returns false passes
        // 4 instead.
        adapter.getAdapterMenu().performItemAction(item, this, isFlagEnabled() ? 0 : 4);
    }

    protected boolean isFlagEnabled() {
        return true;
    }

    protected static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxAllowedWidth) {
        int width = 0;
        View itemView = null;
        int itemType = 0;
        // Unspecified specs let each item report its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int i = 0;
        while (i < count) {
            int positionType = adapter.getItemViewType(i);
            // A recycled view is passed to getView only while consecutive items share a view type;
            // when the type changes, the old view is dropped.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            // The FrameLayout is created once, on the first item, and then reused for the
            // remaining items.
            if (parent == null) {
                parent = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            // Stops early at the cap. With maxAllowedWidth 280 and item widths 120 then 300, the
            // result is 280 after the second item. An empty adapter returns 0.
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            }
            if (itemWidth > width) {
                width = itemWidth;
            }
            i++;
        }
        return width;
    }

    protected static boolean hasVisibleIcons(MenuBuilder menu) {
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, so an icon on an invisible item does not count.
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }
}
