/*
 * Shows one store's details, a map and its weekly hours and features. onCreate builds a
 * GetNearestStore from LocationStore's selected store and the distance of the cached entry at the
 * intent's list position, then passes it to the activity. onCreateView binds the text sections and
 * asks for the map asynchronously, and updateMap centres the map on the store with a marker once
 * it arrives. reloadStore repeats the build and bind for a new intent without recreating the
 * fragment, which is why each binder resets visibility and clears its containers first. Taps open
 * an external map, the dialer, or HomeActivity.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.DailyDetails;
import com.jaldara.mena.common.bean.Feature;
import com.jaldara.mena.common.bean.RegularHours;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.response.bean.GetNearestStore;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.StoresDetailsActivity;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import java.util.Arrays;
import java.util.List;

import app.util.LocationStore;
import app.util.StoreUtils;

public class StoresDetailFragment extends Fragment implements View.OnClickListener,
        GoogleMap.OnMapClickListener {
    /**
     * Set in onAttach from getActivity(). onCreate reads its intent, which works because attach
     * always precedes create in the fragment lifecycle.
     */
    private StoresDetailsActivity activity;
    private View rootView;
    private GoogleMap map;
    private GetNearestStore nearestStore;
    private int storePosition;
    /**
     * The seven day names are read from application resources when the fragment is constructed.
     * getDailyDetails compares each entry of R.array.dnames to these strings with case-sensitive
     * equals, so the array must contain exactly the same texts.
     */
    public final String mondayName = StarbucksApplication.appContext.getResources().getString(R.string.monday);
    private final String tuesdayName = StarbucksApplication.appContext.getResources().getString(R.string.tuesday);
    private final String wednesdayName = StarbucksApplication.appContext.getResources().getString(R.string.wednesday);
    private final String thursdayName = StarbucksApplication.appContext.getResources().getString(R.string.thursday);
    private final String fridayName = StarbucksApplication.appContext.getResources().getString(R.string.friday);
    private final String saturdayName = StarbucksApplication.appContext.getResources().getString(R.string.saturday);
    private final String sundayName = StarbucksApplication.appContext.getResources().getString(R.string.sunday);
    /**
     * A fixed-size list from Arrays.asList. Its order sets the order of the hour rows.
     */
    private List<String> dayNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing. A null intent leaves storePosition at its
            // previous value, which starts at 0.
            storePosition = intent.getIntExtra("STORE_POSITION_IN_LIST", 0);
        }
        nearestStore = new GetNearestStore();
        nearestStore.setStore(LocationStore.getInstance().getSelectedStore());
        // Only the distance comes from the cached list; the store itself is the selected store.
        // storePosition must index an existing cached entry, or get throws
        // IndexOutOfBoundsException, and that entry must be a GetNearestStore for the cast to
        // succeed.
        nearestStore.setDistance(((GetNearestStore) LocationStore.getInstance().getCachedStores().get(storePosition)).getDistance());
        activity.setNearestStore(nearestStore);
        dayNames = Arrays.asList(getResources().getStringArray(R.array.dnames));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_store, container, false);
        bindStoreDetails();
        initMap();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.updateToolbarButtons(511);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = (StoresDetailsActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing until onMapReady has set map. If reloadStore runs before then, only the text is
     * rebound, and the later callback draws whatever nearestStore holds at that point.
     */
    private void updateMap() {
        if (map != null) {
            // A rebind through reloadStore replaces the previous store's marker.
            map.clear();
            // Enabling the my-location layer requires a location permission grant, and the Maps
            // API throws SecurityException without one.
            map.setMyLocationEnabled(true);

            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            map.setOnMapClickListener(this);

            Store.Coordinates coordinates = nearestStore.getStore().getCoordinates();

            LatLng location = new LatLng(
                    coordinates.getLatitude(),
                    coordinates.getLongitude());

            // Zoom level 15 is applied in a single step with no animation, before the marker is
            // added.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

            addStoreMarker(location);

            // Scroll and zoom gestures are turned off after the camera moves, so the view stays on
            // the store and taps reach onMapClick.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
        }
    }

    private void addStoreMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latLng);

        // With no today entry the store counts as open, which gives the green icon. Otherwise
        // isOpen picks green for true and orange for false.
        boolean open = true;
        if (nearestStore.getStore().getToday() != null) {
            open = nearestStore.getStore().getToday().isOpen();
        }

        final int iconResId = open ? R.drawable.store_list_green : R.drawable.store_list_orange;

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), iconResId)));

        map.addMarker(markerOptions);
    }

    private void initMap() {
        // The map is a child fragment found by id. It must be present in fragment_detail_store, or
        // getMapAsync is called on null.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                updateMap();
            }
        });
    }

    private void bindStoreDetails() {
        Store store = nearestStore.getStore();
        CustomTextViewFont nameView = (CustomTextViewFont) rootView.findViewById(R.id.store_detail_name);
        // An empty value hides its view rather than showing a blank line; a value shows it again,
        // since a rebind through reloadStore may follow a store without it.
        if (TextUtils.isEmpty(store.getName())) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(store.getName());
            nameView.setVisibility(View.VISIBLE);
        }
        CustomTextViewFont todaysHours = (CustomTextViewFont) rootView.findViewById(R.id.store_details_hours);
        // A null result from formatTodayHours hides the hours view; any other result is shown.
        String todayHours = StoreUtils.formatTodayHours(activity,
                nearestStore.getStore().getToday());

        if (todayHours == null) {
            todaysHours.setVisibility(View.GONE);
        } else {
            todaysHours.setText(todayHours);
            todaysHours.setVisibility(View.VISIBLE);
        }

        RelativeLayout mapView = (RelativeLayout) rootView.findViewById(R.id.store_detail_map_area);
        mapView.setOnClickListener(this);

        CustomTextViewFont distance = (CustomTextViewFont) rootView.findViewById(R.id.tv_kilometres);
        // Unlike the other sections, distance is never hidden; it always shows whatever
        // formatDistance returns.
        String distanceText = StoreUtils.formatDistance(activity, nearestStore.getDistance());
        distance.setText(distanceText);

        CustomTextViewFont addressLine1 = (CustomTextViewFont) rootView.findViewById(R.id.store_detail_address1);
        String streetAddress = StoreUtils.formatStreetAddress(store.getAddress());

        if (TextUtils.isEmpty(streetAddress)) {
            addressLine1.setVisibility(View.GONE);
        } else {
            addressLine1.setText(streetAddress);
            addressLine1.setVisibility(View.VISIBLE);
        }

        CustomTextViewFont addressLine2 = (CustomTextViewFont) rootView.findViewById(R.id.store_detail_address2);
        String cityLine = StoreUtils.formatCityLine(store.getAddress());
        if (TextUtils.isEmpty(cityLine)) {
            addressLine2.setVisibility(View.GONE);
        } else {
            addressLine2.setText(cityLine);
            addressLine2.setVisibility(View.VISIBLE);
        }

        CustomTextViewFont phoneNumber = (CustomTextViewFont) rootView.findViewById(R.id.tv_detail_store_contact_number);
        RelativeLayout phoneNumberParent = (RelativeLayout) rootView.findViewById(R.id.phone_number_parent);
        // The whole phone row is hidden when there is no number. The click listener is attached
        // only when a number exists, so onClick's phone case is reached only from a visible row.
        if (TextUtils.isEmpty(store.getPhoneNumber())) {
            phoneNumberParent.setVisibility(View.GONE);
        } else {
            phoneNumber.setText(store.getPhoneNumber());
            phoneNumberParent.setOnClickListener(this);
            phoneNumberParent.setVisibility(View.VISIBLE);
        }

        populateHours();
        populateFeatures();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_detail_map_area:
                StoreUtils.openMap(activity, nearestStore.getStore().getCoordinates());
                break;
            case R.id.phone_number_parent:
                // Concatenating with "" always yields a String. trim strips surrounding spaces
                // before the tel: URI is built, and ACTION_DIAL opens the dialer with the number
                // filled in without placing the call.
                String telephoneNumber = ("" + nearestStore.getStore().getPhoneNumber()).trim();
                String uri = "tel:" + telephoneNumber;

                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(uri));
                startActivity(call);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Opens HomeActivity with FRAGMENT_ID 2 and the current list position as EXTRA_INFO.
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing HomeActivity in the
        // task.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("FRAGMENT_ID", 2);
        intent.putExtra("EXTRA_INFO", new Integer(storePosition));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void populateHours() {
        LinearLayout dailyHoursContainer = (LinearLayout) rootView.findViewById(R.id.linear_daily_hour_container);
        // todayName is matched against each entry of dayNames case-insensitively to pick the row
        // that gets the today layout.
        String todayName = StoreUtils.getTodayName();

        // With no weekly table, the row container is hidden and the unavailable message is shown
        // instead. The else branch removes old rows first, so a rebind never stacks duplicates.
        if (nearestStore.getStore().getRegularHours() == null) {
            dailyHoursContainer.setVisibility(View.GONE);
            final CustomTextViewFont tvHoursUnavailable = (CustomTextViewFont) rootView.findViewById(R.id.tvHoursUnavailable);
            tvHoursUnavailable.setVisibility(View.VISIBLE);
            tvHoursUnavailable.setText(getActivity().getResources().getString(R.string.hours_unavailable));
        } else {
            dailyHoursContainer.removeAllViews();
            dailyHoursContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvHoursUnavailable).setVisibility(View.GONE);
            for (String name : dayNames) {
                // dailyDetails must be non-null by the time times are set below. A name matching
                // none of the seven fields, or a null day in RegularHours with no today override,
                // makes getOpenTime throw.
                DailyDetails dailyDetails = getDailyDetails(name);
                View dayView;
                // Rows are inflated with a null parent, so the layout params on each row's root
                // are not applied. addView then gives each row the container's default
                // LinearLayout params.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Today's row uses its own layout and takes its times from getToday(), or from the
                // weekly table when the store has no today entry. It sets no day-name text.
                if (todayName.equalsIgnoreCase(name)) {
                    dayView = inflater.inflate(R.layout.layout_today_hours, null);
                    if (nearestStore.getStore().getToday() != null) {
                        dailyDetails = nearestStore.getStore().getToday();
                    }
                } else {
                    dayView = inflater.inflate(R.layout.hours_row, null);
                    CustomTextViewFont day = (CustomTextViewFont) dayView.findViewById(R.id.day);
                    day.setText(name);
                }
                CustomTextViewFont openTime = (CustomTextViewFont) dayView.findViewById(R.id.open_time);
                openTime.setText(StoreUtils.formatTime(dailyDetails.getOpenTime()));
                CustomTextViewFont closeTime = (CustomTextViewFont) dayView.findViewById(R.id.close_time);
                closeTime.setText(StoreUtils.formatTime(dailyDetails.getCloseTime()));
                dailyHoursContainer.addView(dayView);
            }
        }
    }

    /**
     * Get Daily detail by name
     * @param dayName
     * @return DailyDetails
     */
    private DailyDetails getDailyDetails(String dayName) {
        RegularHours regularHours = nearestStore.getStore().getRegularHours();
        DailyDetails dailyDetails = null;

        // Each comparison is exact and case-sensitive against the names read at construction. For
        // example, an entry equal to the Monday string returns getMonday(), and an entry equal to
        // none of the seven returns null.
        if (dayName.equals(mondayName)) {
            dailyDetails = regularHours.getMonday();
        } else if (dayName.equals(tuesdayName)) {
            dailyDetails = regularHours.getTuesday();
        } else if (dayName.equals(wednesdayName)) {
            dailyDetails = regularHours.getWednesday();
        } else if (dayName.equals(thursdayName)) {
            dailyDetails = regularHours.getThursday();
        } else if (dayName.equals(fridayName)) {
            dailyDetails = regularHours.getFriday();
        } else if (dayName.equals(saturdayName)) {
            dailyDetails = regularHours.getSaturday();
        } else if (dayName.equals(sundayName)) {
            dailyDetails = regularHours.getSunday();
        }
        return dailyDetails;
    }

    private void populateFeatures() {
        Feature[] features = nearestStore.getStore().getFeatures();
        // Hidden until a "DT" feature reveals it again in this rebind.
        rootView.findViewById(R.id.wheel_chair_layout).setVisibility(View.GONE);

        // Null and an empty array are treated the same: the container is hidden and the
        // not-available text is shown. The method returns early, so the wheelchair view stays
        // hidden.
        if (features == null || features.length == 0) {
            LinearLayout feature = (LinearLayout) rootView.findViewById(R.id.ll_feature_container);
            feature.setVisibility(View.GONE);
            CustomTextViewFont featureNotAvailable = (CustomTextViewFont) rootView.findViewById(R.id.tv_store_detail_feature_not_available);
            featureNotAvailable.setVisibility(View.VISIBLE);
            return;
        }

        LinearLayout featuresContainer = (LinearLayout) rootView.findViewById(R.id.features_container);
        // Previous rows are cleared so that a rebind through reloadStore does not append a second
        // set.
        featuresContainer.removeAllViews();
        rootView.findViewById(R.id.ll_feature_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_store_detail_feature_not_available).setVisibility(View.GONE);

        for (Feature feature : features) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // A row is inflated for every feature but added only when its code is recognised.
            // Unknown codes are skipped, so if none is recognised the container is visible but
            // empty.
            View featureView = inflater.inflate(R.layout.row_feature, null);
            FeatureInfo info = getFeatureInfo(feature);

            if (info != null) {
                CustomTextViewFont featureName = (CustomTextViewFont) featureView.findViewById(R.id.tvFeatureName);
                featureName.setText(info.getLabel());

                ImageView iconView = (ImageView) featureView.findViewById(R.id.imgFeature);
                iconView.setImageResource(info.getIconResId());

                featuresContainer.addView(featureView);
            }
        }
    }

    /**
     * Maps a feature code to an icon resource and label. Matching is exact on the code string; any
     * other code returns null, and a null code makes the switch throw NullPointerException.
     */
    private FeatureInfo getFeatureInfo(Feature feature) {
        Resources resources = getResources();
        int resId = 0;
        String label = null;

        switch (feature.getCode()) {
            case "LB":
                resId = R.drawable.store_feature_liquor_sold;
                label = resources.getString(R.string.drive_through);
                break;
            case "DR":
                resId = R.drawable.drive_through;
                label = resources.getString(R.string.drive);
                break;
            case "CL":
                resId = R.drawable.close;
                label = resources.getString(R.string.close);
                break;
            case "EM":
                resId = R.drawable.event_marketing;
                label = resources.getString(R.string.event_marketing);
                break;
            case "DT":
                // Besides building the row, "DT" makes the wheelchair view visible again after
                // populateFeatures hid it at the start of the bind.
                CustomTextViewFont wheelchair = (CustomTextViewFont) rootView.findViewById(R.id.wheel_chair_layout);
                wheelchair.setVisibility(View.VISIBLE);
                resId = R.drawable.detailed;
                label = resources.getString(R.string.detailed);
                break;
            case "WA":
                resId = R.drawable.wa;
                label = resources.getString(R.string.store_feature_wifi_access);
                break;
            case "WF":
                resId = R.drawable.wf;
                label = resources.getString(R.string.wifi);
                break;
            default:
                return null;
        }

        return new FeatureInfo(resId, label);
    }

    /**
     * An inner, non-static pair of icon resource and label that getFeatureInfo returns to
     * populateFeatures.
     */
    class FeatureInfo {
        private int iconResId;
        private String label;

        public FeatureInfo(int iconResId, String label) {
            this.iconResId = iconResId;
            this.label = label;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Rebinds the text sections, the activity's store and the map's camera and marker for a new
     * intent without recreating the fragment. The same storePosition bounds rule as onCreate
     * applies.
     */
    public void reloadStore(Intent intent) {
        if (intent != null) {
            storePosition = intent.getIntExtra("STORE_POSITION_IN_LIST", 0);
        }
        nearestStore = new GetNearestStore();
        nearestStore.setStore(LocationStore.getInstance().getSelectedStore());
        nearestStore.setDistance(((GetNearestStore) LocationStore.getInstance().getCachedStores().get(storePosition)).getDistance());
        activity.setNearestStore(nearestStore);
        // The rebind relies on each binder resetting visibility and clearing its container.
        // updateMap then clears the old marker, or does nothing if the map is not ready yet.
        bindStoreDetails();
        updateMap();
    }
}
