/*
 * Feeds a list view from LocationStore's cached nearby stores. The count and each item are read
 * from the cache on every call, and getView fills a row from the item's store and its distance.
 * Each row carries its store id and position as view tags. The adapter itself is the click
 * listener: it reads those tags back and passes them to the fragment's requestStore.
 */
package util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldara.mena.R;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.common.bean.Today;
import com.jaldara.mena.response.bean.GetNearestStore;
import com.jaldara.mena.ui.StoresListActivity;
import com.jaldara.mena.ui.components.CustomTextViewFont;
import com.jaldara.mena.ui.fragments.StoresListFragment;

import app.util.LocationStore;
import app.util.StoreUtils;

/**
 * The rows of the stores list: the cached nearby stores, each with name, address, today's hours
 * and distance, coloured open or closed like the pager cards. Tapping a row asks the fragment for
 * that store's details.
 */
public class StoresAdapter extends BaseAdapter implements View.OnClickListener {

    private final StoresListActivity activity;
    private final StoresListFragment fragment;

    public StoresAdapter(StoresListActivity activity, StoresListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Reads the shared cache on each call, so the list shows new data only after the list view
        // is told that the data changed.
        return LocationStore.getInstance().getCachedStoreCount();
    }

    @Override
    public Object getItem(int position) {
        // Each cached entry is expected to be a GetNearestStore, since getView casts it to that
        // type.
        return LocationStore.getInstance().getCachedStores().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a store if the cache is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated against the parent without
        // being attached, because the list view attaches rows itself.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.nearby_stores_list_item, parent, false);
        GetNearestStore nearestStore = (GetNearestStore) getItem(position);
        Store store = nearestStore.getStore();
        Today today = store.getToday();
        // A store with no today data is treated as open, so it gets the open colours.
        boolean isOpen = today == null || today.isOpen();

        CustomTextViewFont name = (CustomTextViewFont) view.findViewById(R.id.store_name);
        name.setText(store.getName());
        name.setTextColor(StoreUtils.getStatusColor(activity, isOpen));

        CustomTextViewFont address = (CustomTextViewFont) view.findViewById(R.id.store_address);
        String addressText = StoreUtils.formatStreetAddress(store.getAddress());
        // The address line is hidden when the formatted address is null or empty, so a row without
        // an address collapses instead of leaving a blank line.
        address.setVisibility(TextUtils.isEmpty(addressText) ? View.GONE : View.VISIBLE);
        address.setText(addressText);

        CustomTextViewFont hours = (CustomTextViewFont) view.findViewById(R.id.store_open_hours);
        String hoursText = StoreUtils.formatTodayHours(activity, today);
        // formatTodayHours returns null when today has no times to show, and the row then shows
        // the not-available text instead.
        hours.setText(hoursText == null ? activity.getString(R.string.store_hours_not_available) : hoursText);
        hours.setTextColor(StoreUtils.getHighlightColor(activity, isOpen));

        CustomTextViewFont distance = (CustomTextViewFont) view.findViewById(R.id.store_distance);
        distance.setText(StoreUtils.formatDistance(activity, nearestStore.getDistance()));

        View row = view.findViewById(R.id.store_details_layout);
        // The tags are set on every call, so a recycled row always carries the store and position
        // it now shows. onClick casts both tags back to Integer.
        row.setTag(R.id.store_id, store.getId());
        row.setTag(R.id.store_index, position);
        // One listener serves every row and tells the rows apart only by their tags.
        row.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        fragment.requestStore((Integer) view.getTag(R.id.store_index), (Integer) view.getTag(R.id.store_id));
    }
}
