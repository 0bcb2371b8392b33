/*
 * Builds one ViewPager page per cached nearest store, reading the list from LocationStore when
 * constructed and again on each refresh. Each page shows the store's name, street address, today's
 * hours and distance, coloured by whether the store is open today, with the review section hidden.
 * Clicking the details area asks the fragment for store details, but only when fine location
 * permission is granted. Clicking the distance opens a map at the store's coordinates. Both
 * clickable views carry the page position, and the details area also carries the store id, as tags
 * so the single onClick can find its store.
 */
package app.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldara.mena.R;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.common.bean.Today;
import com.jaldara.mena.response.bean.GetNearestStore;
import com.jaldara.mena.ui.components.CustomTextViewFont;
import com.jaldara.mena.ui.fragments.StoresFragment;

import java.util.ArrayList;

public class NearbyStoresPagerAdapter extends BasePagerAdapter implements View.OnClickListener {

    private ArrayList<GetNearestStore> nearestStores;
    private Activity activity;
    private StoresFragment storesFragment;

    public NearbyStoresPagerAdapter(Activity activity, StoresFragment storesFragment) {
        this.activity = activity;
        this.storesFragment = storesFragment;
        // The cached list may be null, in which case getCount reports zero pages.
        nearestStores = LocationStore.getInstance().getCachedStores();
    }

    @Override
    public void refresh() {
        // The list is re-read before the base refresh runs, so that refresh sees the current
        // cache.
        nearestStores = LocationStore.getInstance().getCachedStores();
        super.refresh();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.nearby_stores_list_item, null);
        Store store = nearestStores.get(position).getStore();

        // Set the layout color
        Today today = store.getToday();
        int color;
        int highLighterColor;
        // With no opening data for today, both colours fall back to the open-store variant.
        if (today != null) {
            color = StoreUtils.getStatusColor(activity,today.isOpen());
            highLighterColor = StoreUtils.getHighlightColor(activity, today.isOpen());
        } else {
            color = StoreUtils.getStatusColor(activity, true);
            highLighterColor = StoreUtils.getHighlightColor(activity, true);
        }

        // Store name
        CustomTextViewFont storeName = (CustomTextViewFont) view.findViewById(R.id.store_name);
        // A null or empty name hides the view instead of showing blank text.
        if (TextUtils.isEmpty(store.getName())) {
            storeName.setVisibility(View.GONE);
        } else {
            storeName.setText(store.getName());
            storeName.setTextColor(color);
        }

        // Store address
        CustomTextViewFont storeAddress = (CustomTextViewFont) view.findViewById(R.id.store_address);
        // The formatted address is what gets checked, so an address that formats to an empty
        // string hides the view as well.
        String storeAddressText = StoreUtils.formatStreetAddress(store.getAddress());
        if (TextUtils.isEmpty(storeAddressText)) {
            storeAddress.setVisibility(View.GONE);
        } else {
            storeAddress.setText(storeAddressText);
            storeAddress.setTextColor(highLighterColor);
        }

        // Store open hours
        CustomTextViewFont storeHours = (CustomTextViewFont) view.findViewById(R.id.store_open_hours);
        String storeOpenHours;
        storeOpenHours = StoreUtils.formatTodayHours(activity, today);
        // A null result shows a fallback string and leaves the text in its default colour, because
        // no highlight colour is applied.
        if (storeOpenHours == null) {
            storeHours.setText(activity.getString(R.string.store_hours_not_available));
        } else {
            storeHours.setText(storeOpenHours);
            storeHours.setTextColor(highLighterColor);
        }

        // Distance
        CustomTextViewFont storeDistance = (CustomTextViewFont) view.findViewById(R.id.store_distance);
        storeDistance.setText(StoreUtils.formatDistance(activity, nearestStores.get(position).getDistance()));
        storeDistance.setTextColor(color);
        // The plain position tag is what the distance click uses to look up the store again.
        storeDistance.setTag(position);
        storeDistance.setOnClickListener(this);

        // Store details layout
        RelativeLayout storeLayout = (RelativeLayout) view.findViewById(R.id.store_details_layout);
        // The details layout stores two values, so it uses keyed tags, which are read back under
        // the same ids in onClick.
        storeLayout.setTag(R.id.store_id, store.getId());
        storeLayout.setTag(R.id.store_index, position);
        storeLayout.setOnClickListener(this);

        // Hide the review layout
        LinearLayout reviewLayout = (LinearLayout) view.findViewById(R.id.store_review_details_layout);
        reviewLayout.setVisibility(View.GONE);

        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        if (nearestStores == null) {
            return 0;
        }
        return nearestStores.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_details_layout:
                // The tags set in instantiateItem are unboxed back into ints here.
                int storeId = (Integer) v.getTag(R.id.store_id);
                int index = (Integer) v.getTag(R.id.store_index);
                // Without fine location permission, a toast is shown and no details request is
                // made.
                if (!PermissionUtils.hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    Toast.makeText(activity, activity.getString(R.string.enable_location), Toast.LENGTH_SHORT).show();
                    return;
                }
                storesFragment.requestStoreDetails(index, storeId);
                break;

            case R.id.store_distance:
                int storeIndex = (Integer) v.getTag();
                // The tagged position indexes the list held at click time, which refresh may have
                // replaced.
                Store store = nearestStores.get(storeIndex).getStore();
                StoreUtils.openMap(activity, store.getCoordinates());
                break;
        }
    }
}
