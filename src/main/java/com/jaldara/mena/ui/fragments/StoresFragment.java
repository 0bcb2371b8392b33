/*
 * Shows nearby stores on a Google map with a paged card list below it, and keeps the two in step:
 * selecting a page highlights its marker and pans the map, and tapping a featured marker selects
 * its page. Searches are sent through WebServices as operations whose location and results live in
 * the LocationStore singleton. Responses come back through eventNotify from the EventBus, which
 * fills LocationStore's featured and non-featured lists and then rebuilds the pager and markers.
 * The map is fetched asynchronously, on SDK 23 and up only once fine location is granted;
 * onMapReady then draws markers or picks a starting location, and a camera listener starts a new
 * search when the user pans. The last query and visit time are saved on pause and discarded on
 * resume once they are more than 30 minutes old.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.Operation.EnumOperationStatus;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.GetNearbyStores;
import com.jaldara.mena.response.bean.GetNearestStore;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.StoresDetailsActivity;
import com.jaldara.mena.ui.StoresFilterActivity;
import com.jaldara.mena.ui.StoresSearchActivity;
import com.jaldara.mena.ui.components.CustomTextViewFont;
import com.jaldara.mena.ui.components.CustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.util.AppHelper;
import app.util.StoreUtils;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.PermissionUtil;
import app.util.SessionInfo;
import app.util.CardDataStore;
import app.util.LastSearchStore;
import app.util.LastSearchInfo;
import app.util.EventHandler;
import app.util.LocationStore;
import app.util.EventBus;
import app.util.NearbyStoresPagerAdapter;

/**
 * Acts as the listener for pager pages, marker clicks, view clicks, EventBus events and map
 * readiness, so all of these callbacks share the fields below.
 */
public class StoresFragment extends Fragment implements ViewPager.OnPageChangeListener, GoogleMap.OnMarkerClickListener, View.OnClickListener, EventHandler, OnMapReadyCallback {

    /**
     * Set in onCreateView and used by the UI-thread helpers, so none of them may run before the
     * view exists.
     */
    private FragmentActivity activity;

    private final String logTag = getClass().toString();

    private RelativeLayout searchContainer;
    private CustomTextViewFont locationLabel;
    private ImageView locateButton;
    private ImageView clearLocationButton;
    private CustomTextViewFont resultsText;
    private LinearLayout loadingLayout;
    private CustomViewPager storesPager;
    private CustomTextViewFont noStoresText;

    private NearbyStoresPagerAdapter storesAdapter;
    /**
     * Holds this fragment for the anonymous Runnable in refreshWithNewData, where `this` would
     * refer to the Runnable.
     */
    private StoresFragment self;

    private Double lastLatitude;
    private Double lastLongitude;

    /**
     * Index into LocationStore's featured list of the selected page, or -1 when no featured store
     * is selected.
     */
    private int currentPosition;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Set to true just before each camera move made by code; the camera listener then resets it
     * instead of searching, so only a move by the user starts a scroll search.
     */
    private boolean ignoreCameraChange;
    /**
     * Featured markers in the order they were added to the map; clearMarkers removes them from the
     * map and replaces the list.
     */
    private ArrayList<Marker> featuredMarkers;
    
    private ArrayList<Marker> nonFeaturedMarkers;


    /**
     * Maps a marker id to its index in the matching LocationStore list, which is how a clicked
     * marker is turned back into a pager page.
     */
    private HashMap<String, Integer> featuredMarkerIndexes;
    private HashMap<String, Integer> nonFeaturedMarkerIndexes;
    /**
     * True for explicit searches and false for map-scroll searches; when true, refreshWithNewData
     * jumps the pager to the last page and then animates back to currentPosition.
     */
    private boolean scrollToLastPending;
    /**
     * While false, the first camera change runs resetToLastSearch rather than a scroll search; the
     * search methods set it to true once a location has been chosen.
     */
    private boolean initialLocationPending = false;
    /**
     * When true, the camera recentres on the first featured store after results arrive.
     */
    private boolean fromSearch = false;
    /**
     * False until the first scroll search has run; from then on, each user pan saves the panned
     * place name as the last search location and clears the typed query.
     */
    private boolean cameraMoved;
    /**
     * List position handed to the details activity when the store-details response arrives.
     */
    private int selectedPosition;
    /**
     * Created again on every updateView and nulled in onPause; it is shown when the current
     * location is unknown and cancelled once a location is found.
     */
    private Toast loadingToast;

    /**
     * Opens with no store selected and clears cached results in LocationStore, so that
     * initGoogleMap finds no markers and picks a starting location itself.
     */
    public StoresFragment() {
		super();

		currentPosition = -1;

        LocationStore.getInstance().clearResults();
	}

    /**
     * Opens on the featured store at the given position; cached results are kept because
     * initGoogleMap reads the featured store at this index.
     */
    public StoresFragment(int position) {
        super();
        currentPosition = position;
        initialLocationPending = true;
    }

    /**
     * Warns when offline, creates the marker collections, sends a screen-view hit to the analytics
     * tracker, and asks for location permission only when the network is up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(!StarbucksApplication.isNetworkAvailable()){
                    AppHelper.showAlert(getActivity(), 25);
                }
            }
        });
        // Created here, before onCreateView starts the map request, because initGoogleMap and
        // clearMarkers read these collections.
        featuredMarkerIndexes = new HashMap<String, Integer>();
        nonFeaturedMarkerIndexes = new HashMap<String, Integer>();
        featuredMarkers = new ArrayList<Marker>();
        nonFeaturedMarkers = new ArrayList<Marker>();

        StarbucksApplication application = (StarbucksApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName("StoreLocatorListView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(StarbucksApplication.isNetworkAvailable()) requestLocationPermission();

    }

    /**
     * Inflates the layout, attaches a pager adapter bound to this fragment, and wires the click
     * handlers; the map fragment and event registration come last, so their callbacks find the
     * views already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        AppLogger.log("storesFrag", " onCreateView called");
        ((HomeActivity)activity).setToolbarMode(501);
        self = this;
        View view = inflater.inflate(R.layout.stores_main, container, false);
        loadingLayout = (LinearLayout) view.findViewById(R.id.storesLoadingLayout);

        storesPager = (CustomViewPager) view.findViewById(R.id.storesPager);
        storesAdapter = new NearbyStoresPagerAdapter(activity, this);
        storesPager.setAdapter(storesAdapter);
        storesPager.setOnPageChangeListener(this);

        noStoresText = (CustomTextViewFont) view.findViewById(R.id.storesNoStoresText);
        noStoresText.setOnClickListener(this);

        locateButton = (ImageView) view.findViewById(R.id.locatePin);
        locateButton.setOnClickListener(this);

        bindViews(view);
        addMapFragment();
        registerEvents();

        return view;
    }

    /**
     * Below SDK 23 the map is requested at once; from 23 on only if fine location is already
     * granted, otherwise onRequestPermissionsResult calls this again after the grant.
     * getNearestStores also calls it when the map is not ready yet.
     */
    private void requestMap(){
        if(Build.VERSION.SDK_INT < 23){
            AppLogger.log("storesFrag","sdk version less than 23");
            mapFragment.getMapAsync(this);
        }
        else if(Build.VERSION.SDK_INT >= 23){
            AppLogger.log("storesFrag","sdk version greater than 23");
            if(hasPermission(getActivity(),"android.permission.ACCESS_FINE_LOCATION")){
                AppLogger.log("storesFrag","sdk version less than 23");
                mapFragment.getMapAsync(this);

            }
        }
    }

    /**
     * A pause longer than 30 minutes discards the query, the stored last location and the filters;
     * for example, resuming 45 minutes after pausing gives 45 > 30, so all three are cleared
     * before updateView refreshes the loading state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(minutesSinceLastSearch() > 30) {
            LocationStore.getInstance().setSearchQuery(null);
            AppPrefs.setLastSearchLocation(null);
            SessionInfo.clearFilters();
        }
        updateView();
    }

    /**
     * Returns false only on SDK M and up with a non-null context and permission that
     * PermissionUtil reports as not granted; every other case returns true.
     */
    public static boolean hasPermission(Context context, String permission) {
        AppLogger.log("storesFrag", "hasPermissions ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null) {
            AppLogger.log("storesFrag", "hasPermissions check for permission ");
            if (PermissionUtil.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.log("storesFrag", "hasPermissions  permission not there ");
                return false;
            }
        }
        return true;
    }

    /**
     * Request code 101 is the value that onRequestPermissionsResult matches in order to continue
     * with requestMap.
     */
    private void requestLocationPermission(){
        synchronized (this){
            if(!hasPermission(getActivity(),"android.permission.ACCESS_FINE_LOCATION")){
                PermissionUtil.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"},101);
            }
        }

    }

    /**
     * Only the first result is checked because exactly one permission is requested; if it is
     * denied, the map is never requested from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        AppLogger.log("StoresFrag","onRequestPermissionsResult request code="+requestCode);
        switch (requestCode){
                case 101:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.log("StoresFrag", "onRequestPermissionsResult permission acquired");
                    requestMap();
                }
                return;
            }
    }

    /**
     * Hides the search bar and drops the toast, then saves the query and the visit time that
     * onResume and setDefaultLocation later compare against.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchContainer.setVisibility(View.GONE);
        loadingToast.cancel();
        loadingToast = null;
        persistManualSearch();
        saveLastSearchTime();
    }

    private void saveLastSearchTime() {
        long millis = Calendar.getInstance().getTimeInMillis();
        AppPrefs.setStoresLastVisitTime(millis);
    }


    /**
     * Whole minutes since the last saved visit, truncated; a gap of 150,000 ms gives 2. With no
     * saved time (a stored value of 0 or less) it returns 0, so a first visit counts as recent.
     */
    public int minutesSinceLastSearch() {
        long previousMillis = AppPrefs.getStoresLastVisitTime();
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        if (previousMillis > 0) {

            long diff = currentMillis - previousMillis;
            int minutes = (int) (diff / (1000 * 60));
            return minutes;
        }
        return 0;
    }

    /**
     * Removes the observers added by registerEvents in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("StroresFrag","StoresFrag onDestroy");
        unregisterEvents();
    }

    /**
     * Only a non-empty query is saved, so clearing the search does not overwrite the last saved
     * one.
     */
    private void persistManualSearch() {

        String lastQuery =  LocationStore.getInstance().getSearchQuery();
        if (!TextUtils.isEmpty(lastQuery)) {

            LastSearchStore.saveLastSearch(lastQuery);
        }
    }

    /**
     * Replays the saved search when a query is set, the saved search is under 30 minutes old and
     * LocationStore knows its coordinates; a stale search clears the query. Every other case falls
     * through to setDefaultLocation. Every path returns true unless an exception is thrown.
     */
    private boolean resetToLastSearch() {
        String lastQuery =  LocationStore.getInstance().getSearchQuery();
        if (!TextUtils.isEmpty(lastQuery)) {

            LastSearchInfo searchInfo = LastSearchStore.getLastSearch();
            long lastTime = searchInfo.getTime();

            // The age is taken from LastSearchStore's own timestamp, not from the visit time that
            // minutesSinceLastSearch reads.
            int minutes = StoreUtils.minutesSince(lastTime);

            int maxMinute = 30;
            if(minutes<maxMinute) {
                String savedQuery = searchInfo.getQuery();
                LatLng location = LocationStore.getInstance().getCoordinatesFor(savedQuery);
                if (location != null) {

                    LocationStore.getInstance().setSearchQuery(savedQuery);
                    LastSearchStore.saveLastSearch(savedQuery);
                    updateLocationLabel(true);

                    AppLogger.logAtLevel(3, "check:resetToLastSearch lat val= " + location.latitude + " long val= " + location.longitude);
                    getNearestStores(location.latitude, location.longitude, true);
                    return true;
                }
            }else{
                LocationStore.getInstance().setSearchQuery(null);
            }
        }
        return setDefaultLocation();
    }

    /**
     * The results text is set here once, so it matches the filter count before the first resume.
     */
    private void bindViews(View view) {
        searchContainer = (RelativeLayout) view.findViewById(R.id.searchLayoutContainer);
        searchContainer.setOnClickListener(this);
        locationLabel = (CustomTextViewFont) view.findViewById(R.id.searchLayoutLocationLabel);
        clearLocationButton = (ImageView) view.findViewById(R.id.searchLayoutLocationClearButton);
        clearLocationButton.setOnClickListener(this);
        resultsText = (CustomTextViewFont) view.findViewById(R.id.searchLayoutResultsCountText);
        resultsText.setOnClickListener(this);
        updateResultsText();
    }

    /**
     * Loading stays visible while either the nearby-stores or the store-details operation is
     * unfinished; an operation that does not exist yet counts as complete.
     */
    private void updateView() {
        loadingToast =  Toast.makeText(activity, getString(R.string.locate_me_message),Toast.LENGTH_SHORT);
        searchContainer.setVisibility(View.VISIBLE);
        Operation nearestStoreOperation = LocationStore.getInstance().getNearbyStoresOperation();
        EnumOperationStatus nearestStoreStatus = nearestStoreOperation == null ? EnumOperationStatus.OperationComplete : nearestStoreOperation.status;
        Operation storeDetailsOperation = LocationStore.getInstance().getStoreDetailsOperation();
        EnumOperationStatus storeDetailsStatus = storeDetailsOperation == null ? EnumOperationStatus.OperationComplete : storeDetailsOperation.status;

        if (nearestStoreStatus == EnumOperationStatus.OperationComplete && storeDetailsStatus == EnumOperationStatus.OperationComplete) {
            hideLoading();
        } else {
            showLoading();
        }
        updateResultsText();
    }

    /**
     * Picks the label from the selected filter count: any count above 0 uses nearby_stores_found,
     * and 0 uses no_nearby_stores_found.
     */
    private void updateResultsText() {
        int count = SessionInfo.getSelectedFilterCount();
        if (count > 0) {
            resultsText.setText(R.string.nearby_stores_found);
        } else {
            resultsText.setText(R.string.no_nearby_stores_found);
        }
    }

    /**
     * Posted to the UI thread because it is also called from event and network callbacks.
     */
    private void showLoading() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    private void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reuses a map fragment that is already attached as a child, so there is only ever one map,
     * and then asks for it through requestMap.
     */
    private void addMapFragment() {
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFragmentContainer);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
        }
        fm.beginTransaction().replace(R.id.mapFragmentContainer, mapFragment).commit();
        requestMap();
    }

    /**
     * Enables the location layer, hides the built-in controls and routes marker clicks here.
     * Markers and a starting location are set up only when no markers exist yet, which happens on
     * the first load after clearMarkers.
     */
    private void initGoogleMap() {
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setOnMarkerClickListener(this);
            if (featuredMarkers.size() <= 0&&nonFeaturedMarkers.size() <= 0 ) {
            	AppLogger.log("StoresFragment","check: initGoogleMap size<=0 ");
                addMarkers();
                // The position-taking constructor sets both conditions, so the map opens at zoom
                // 14 on the preselected featured store.
                if (initialLocationPending == true && currentPosition > -1) {
                    GetNearestStore storeResponse = LocationStore.getInstance().getFeaturedStores().get(currentPosition);
                    storesPager.setCurrentItem(currentPosition, true);
                    Store.Coordinates coordinates = storeResponse.getStore().getCoordinates();
                    AppLogger.log("StoresFragment","check:initGoogleMap moveMapToLocation called");
                    moveMapToLocation(coordinates.getLatitude(), coordinates.getLongitude(), 14);
                    try{
                    	Thread.sleep(1000);
                    }catch(InterruptedException interruptedException){

                    }
                    storesAdapter.refresh();
                } else {
                    setDefaultLocation();
                }
            }
        }

        // The first camera change, before any location has been chosen, runs resetToLastSearch.
        // After that, a change caused by the user starts a scroll search when online, while a
        // change that follows a code-driven move only resets ignoreCameraChange.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            
            @Override
            public void onCameraChange(CameraPosition position) {
            	AppLogger.log("StoresFragment","check: onCameraChange  called");
            	if (!initialLocationPending){
            		try{
            			initialLocationPending = resetToLastSearch();
            		}catch (Exception ex){
            		}
            	}else {
                    if (!ignoreCameraChange) {

                    	if (StarbucksApplication.isNetworkAvailable()){
	    	            	LatLng latlng = position.target;
	
	    	                if(cameraMoved) {
	    	                    AppPrefs.setLastSearchLocation(LocationStore.getInstance().getLocationName(latlng.latitude, latlng.longitude));
	    	                    LocationStore.getInstance().setSearchQuery(null);
	
	    	                }
	
	    	                // A target with either coordinate exactly 0 is skipped and no search
	    	                // is sent.
	    	                if (latlng.latitude != 0 && latlng.longitude != 0) {
	    	                	getNearestStoresOnMapScroll(latlng.latitude, latlng.longitude);
	    	                }
	    	                
	                        cameraMoved = true;
	    	            }
                	} else {
                		ignoreCameraChange = false;
                	}
                }
            }
        });
    }

    /**
     * Resolves a place name to coordinates through LocationStore; an unknown name returns without
     * searching. The zoom is raised to at least 12, so zoom 10 becomes 12 and zoom 15 stays 15.
     */
    private void locateStores(String country) {
    	
        AppLogger.logAtLevel(3, "check:locateStores country= " + country);
        LatLng location = LocationStore.getInstance().getCoordinatesFor(country);

        if (location == null) return;

        double latitude = location.latitude;
        double longitude = location.longitude;
        updateLocationLabel(true);
        getNearestStores(latitude, longitude, true);
        if (map != null) {
            float zoomLevel = this.map.getCameraPosition().zoom;
            zoomLevel = zoomLevel < 12 ? 12 : zoomLevel;
            AppLogger.log("StoresFragment","check:locateStores moveMapToLocationWithAnimation called");
            animateMapToLocation(latitude, longitude, zoomLevel);
        }
        if(loadingToast != null) {
            loadingToast.cancel();
        }
    }

    /**
     * Marks LocationStore ready for requests and clears the pager and markers. clearMapState's
     * runnable is queued before the rebuild below, so the clearing always runs first.
     */
    private void refreshWithNewData() {
        AppLogger.log("StoresFragment","check:refreshWithNewData called");
        LocationStore.getInstance().setReadyForRequest(true);
        clearMapState();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A fresh adapter makes the pager drop the pages built from the previous results.
                storesAdapter = new NearbyStoresPagerAdapter(activity, self);
                storesPager.setAdapter(storesAdapter);
                addMarkers();
                int count = LocationStore.getInstance().getFeaturedStoresCount();
                if (count > 0) {
                    storesPager.setPagingEnabled(true);
                    currentPosition = 0;
                    // With fromSearch set, the camera recentres at zoom 12 on the first featured
                    // store rather than staying on the searched point.
                    if (fromSearch) {
                        GetNearestStore storeResponse = LocationStore.getInstance().getFeaturedStores().get(currentPosition);
                        Store.Coordinates coordinates = storeResponse.getStore().getCoordinates();
                        moveMapToLocation(coordinates.getLatitude(), coordinates.getLongitude(), 12);
                    }
                    setEmptyStateVisible(false);
                    // With 5 stores the pager jumps to page 4 without animation, then 1 ms later
                    // animates back to page 0, so the cards visibly scroll to the first one.
                    if (scrollToLastPending) {
                        storesPager.setCurrentItem(count - 1, false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    storesPager.setCurrentItem(currentPosition, true);
                                } catch (Exception ignore) {
                                }
                            }
                        }, 1);
                    }
                } else {
                    // No featured stores shows the empty-state text in place of the pager.
                    currentPosition = -1;
                    setEmptyStateVisible(true);
                }
            }
        });
    }


    /**
     * The clear button is shown only when an actual query is displayed; every other case shows the
     * default label without it.
     */
    private void updateLocationLabel(boolean shouldShow) {
        if (shouldShow) {
            if (LocationStore.getInstance().getSearchQuery() != null) {
                locationLabel.setText(LocationStore.getInstance().getSearchQuery());
                clearLocationButton.setVisibility(View.VISIBLE);
            } else {
                locationLabel.setText(R.string.stores_search_default_label);
                clearLocationButton.setVisibility(View.GONE);
            }
        } else {
            locationLabel.setText(R.string.stores_search_default_label);
            clearLocationButton.setVisibility(View.GONE);
        }
    }

    private void setEmptyStateVisible(boolean isEmpty) {
        if (isEmpty) {
            noStoresText.setVisibility(View.VISIBLE);
            storesPager.setVisibility(View.GONE);
        } else {
            noStoresText.setVisibility(View.GONE);
            storesPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each featured marker records its list index, so marker ids map to pages. The icons are
     * refreshed afterwards with currentPosition's marker highlighted; at position -1 the lookup
     * returns "" and no marker matches it.
     */
    private void addMarkers() {
    	int nearByStoresListSize = LocationStore.getInstance().getFeaturedStoresCount();
    	AppLogger.logDetail("StoresFragment","check:addMarkers: nearByStoresListSize: "+nearByStoresListSize);
        if (nearByStoresListSize > 0) {
            ArrayList<GetNearestStore> storesList = LocationStore.getInstance().getFeaturedStores();
            for (int i = 0; i < nearByStoresListSize; i++) {
                Store store = storesList.get(i).getStore();
                Store.Coordinates coordinates = store.getCoordinates();
                LatLng latlng = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
                addFeaturedMarker(latlng , i);
            }
            String markerId = getMarkerIdForPosition(currentPosition);
            refreshFeaturedMarkers(markerId);
       }

       int nonFeaturedListSize = LocationStore.getInstance().getNonFeaturedStoresCount();
        if (nonFeaturedListSize > 0) {
            ArrayList<GetNearestStore> storesList = LocationStore.getInstance().getNonFeaturedStores();
            for (int i = 0; i < nonFeaturedListSize; i++) {
                Store store = storesList.get(i).getStore();
                Store.Coordinates coordinates = store.getCoordinates();
                LatLng latlng = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
                addNonFeaturedMarker(latlng, i);
            }
            refreshNonFeaturedMarkers();
        }
    }

    /**
     * Requires a non-null map; the callers reach it only after onMapReady has set one.
     */
    private void addFeaturedMarker(LatLng position, int listPosition) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        Marker marker = map.addMarker(markerOptions);
        featuredMarkerIndexes.put(marker.getId(), listPosition);
        featuredMarkers.add(marker);
    }

    private void addNonFeaturedMarker(LatLng position, int listPosition) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        Marker marker = map.addMarker(markerOptions);
        nonFeaturedMarkerIndexes.put(marker.getId(), listPosition);
        nonFeaturedMarkers.add(marker);
    }

    /**
     * Tries, in order: a stored last search location under 30 minutes old, then the current
     * location, then a fallback place. The fallback is the default store location from AppPrefs
     * when CardDataStore allows it, otherwise a fixed name. Each branch returns true.
     */
    private boolean setDefaultLocation() {
        String manuallyLastSearch = AppPrefs.getLastSearchLocation();
        int timeDiff = minutesSinceLastSearch();

        AppLogger.logAtLevel(3, "check:setDefaultLocation timediff=" + timeDiff);
        if(!TextUtils.isEmpty(manuallyLastSearch) && timeDiff < 30) {
         	AppLogger.logAtLevel(3, "setDefaultLocation time less than 30 manuallyLastSearch= " + manuallyLastSearch);
            locateStores(manuallyLastSearch);
            return true;
        } else {
        	AppLogger.logAtLevel(3, "check:setDefaultLocation time greater than 30 ");
            Location myLocation = getCurrentLocation();
            if (myLocation != null) {
            	AppLogger.logAtLevel(3, "check:setDefaultLocation got current lacation");
                moveMapToLocation(myLocation.getLatitude(), myLocation.getLongitude(), 12);
                // Passing false for isFromSearch keeps the camera on the user after the results
                // arrive, instead of recentring on the first store.
                getNearestStores(myLocation.getLatitude(), myLocation.getLongitude(), false);
                if(loadingToast != null){                	
                	loadingToast.cancel();
                }
               return true;
            }else {
            	AppLogger.logAtLevel(3, "check:setDefaultLocation current lacationis null");
	           if(loadingToast != null)
	            	loadingToast.show();
	
	            if(CardDataStore.useDefaultStoreLocation()) {
	                AppLogger.logAtLevel(3, "setDefaultLocation go for deafult");
	                locateStores(AppPrefs.getDefaultStoreLocation());
	            } else {
	                locateStores("Kuwait City");
	            }
                return true;
            }

        }
    }

    /**
     * Runs on the UI thread and resets the pager, the selection and both index maps. The maps are
     * replaced with new ones rather than cleared.
     */
    private void clearMapState() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                storesPager.removeAllViews();
                storesPager.setPagingEnabled(false);
                setEmptyStateVisible(false);
                currentPosition = -1;
                featuredMarkerIndexes = new HashMap<String, Integer>();
                nonFeaturedMarkerIndexes = new HashMap<String, Integer>();
                clearMarkers();
            }
        });

    }

    /**
     * Sets ignoreCameraChange before moving, so the listener does not treat the move as a user
     * pan.
     */
    private void moveMapToLocation(final Double latitude, final Double longitude, final float zoomLevel) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ignoreCameraChange =  true;
                LatLng latlng = new LatLng(latitude, longitude);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
            }
        });
    }

    /**
     * Works the same way as moveMapToLocation but animates, and it also re-enables the locate
     * button that gotoMyLocation may have disabled.
     */
    private void animateMapToLocation(final Double latitude, final Double longitude, final float zoomLevel) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ignoreCameraChange =  true;
                LatLng latlng = new LatLng(latitude, longitude);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
                locateButton.setEnabled(true);
            }
        });
    }

    /**
     * The selected marker gets the selected pin, open or closed. Other markers get the ic_map_dt
     * pin when their store's isDTAvailable is true and it is open, and grey pins otherwise. A
     * store without today's hours counts as open. Any exception ends the loop, so the remaining
     * markers keep their previous icons.
     */
    private void refreshFeaturedMarkers(final String markerId) {
        ArrayList<GetNearestStore> stores = LocationStore.getInstance().getFeaturedStores();
        BitmapDescriptor descriptor = null;
        AppLogger.logDetail("storesfrag", "refreshFeaturedMarkers" + stores.size());
        try {
            int index =0;
            for (Marker marker : featuredMarkers) {
                String id = marker.getId();
                Store store = stores.get(featuredMarkerIndexes.get(id)).getStore();
                boolean isOpen = store.getToday() != null ? store.getToday().isOpen() : true;
                int resourceId = 0;
                if(id.equals(markerId)) {
                    resourceId = isOpen ? R.drawable.map_selected_pin_open : R.drawable.map_selected_pin_close;
                } else {
                    // The store here is read by the loop counter, while the store above is read
                    // through the marker's recorded index.
                    if(SessionInfo.getSelectedFilters().contains("DT") && stores.get(index).getStore().isDTAvailable() || stores.get(index).getStore().isDTAvailable()){
                        resourceId = isOpen ? R.drawable.ic_map_dt : R.drawable.map_grey_pin_close;
                    }else{
                        resourceId = isOpen ? R.drawable.map_grey_pin_open : R.drawable.map_grey_pin_close;
                    }
                }
                descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), resourceId));
                marker.setIcon(descriptor);
                index+=1;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Non-featured markers are never highlighted; their icon depends only on whether the store is
     * open.
     */
    private void refreshNonFeaturedMarkers() {
        ArrayList<GetNearestStore> stores = LocationStore.getInstance().getNonFeaturedStores();

        BitmapDescriptor descriptor = null;
        try {
            for (Marker marker : nonFeaturedMarkers) {
                String id = marker.getId();
                Store store = stores.get(nonFeaturedMarkerIndexes.get(id)).getStore();
                boolean isOpen = store.getToday() != null ? store.getToday().isOpen() : true;
                int resourceId = 0;
                resourceId = isOpen ? R.drawable.map_open_pin_grey : R.drawable.map_close_pin_grey;
                descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), resourceId));
                marker.setIcon(descriptor);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * With a known location, animates there at zoom 12 or more. Without one, on SDK 23 and up it
     * reports a missing permission or shows the loading toast. Below 23 it shows the offline alert
     * and disables the locate button, or shows the toast when online.
     */
    private void gotoMyLocation() {
    	AppLogger.log("StoresFragment","check: gotoMyLocation  called");
        final Location myLocation = getCurrentLocation();

        if(myLocation != null){
            double latitude = myLocation.getLatitude();
            double longitude = myLocation.getLongitude();
            float zoomLevel = this.map.getCameraPosition().zoom;
            zoomLevel = zoomLevel < 12 ? 12 : zoomLevel;
            animateMapToLocation(latitude, longitude, zoomLevel);

            if(StarbucksApplication.isNetworkAvailable() && myLocation != null) {
                loadingToast.cancel();
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                    Toast.makeText(activity, getString(R.string.locationPermissionError), Toast.LENGTH_SHORT).show();
                }
                else if (myLocation == null) {
                    loadingToast.show();
                }
            }
            else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!StarbucksApplication.isNetworkAvailable()) {
                            locateButton.setEnabled(false);
                            AppHelper.showAlert(getActivity(), 25);
                        }
                        else if (myLocation == null) {
                            loadingToast.show();
                        }
                    }
                });
            }
        }
    }


    /**
     * Unlike getNearestStores, this does not reset the request, clear the markers or move the
     * camera. scrollToLastPending and fromSearch are both false, so the pager and the camera stay
     * where the user left them.
     */
    private void getNearestStoresOnMapScroll(Double latitude, Double longitude) {
    	AppLogger.logDetail(logTag,"getNearestStoresOnMapScroll: latitude:"+latitude+" longitude:"+longitude);
        if (map != null) {
            showLoading();
            initialLocationPending = true;
            scrollToLastPending = false;
            fromSearch = false;
            AppLogger.logAtLevel(3, "getNearestStoresOnMapScroll lat val= " + latitude + " long val= " + longitude);
           
            LocationStore.getInstance().setSearchLocation(latitude, longitude);
            WebServices.getInstance().sendRequest(LocationStore.getInstance().getNearbyStoresOperation());
        }
    }

    /**
     * When the map is not ready, the search is dropped and only the map is requested. Otherwise it
     * sets the flags that refreshWithNewData reads, moves the camera to zoom 12, clears the map
     * state and sends the nearby operation, whose reply arrives in eventNotify.
     */
    private void getNearestStores(Double latitude, Double longitude, boolean isFromSearch) {
    	AppLogger.logDetail(logTag,"getNearestStores: latitude:"+latitude+" longitude:"+longitude +" isFromSearch:"+isFromSearch);
        if (map == null) {
        	AppLogger.logDetail(logTag,"getNearestStores: map is null");
            requestMap();
            return;
        }

        showLoading();
        initialLocationPending = true;
        scrollToLastPending = true;
        fromSearch = isFromSearch;
        LocationStore.getInstance().resetNearbyStoresRequest();
        AppLogger.log("StoresFragment","getNearestStores lat= "+latitude);
        lastLatitude = latitude;
        lastLongitude = longitude;
        moveMapToLocation(latitude, longitude, 12);
        clearMapState();
        LocationStore.getInstance().setSearchLocation(latitude, longitude);
        WebServices.getInstance().sendRequest(LocationStore.getInstance().getNearbyStoresOperation());
    }

    /**
     * Sends the nearby operation again for the search location already held in LocationStore. If
     * no location is set, the map is still cleared but no request goes out; fromSearch keeps its
     * previous value.
     */
    private void getNearestStoresWithFilterForCurrentLocation() {
        if (map != null) {
            showLoading();
            initialLocationPending = true;
            if(loadingToast != null) {
                loadingToast.cancel();
            }
            scrollToLastPending = true;
            LocationStore.getInstance().resetNearbyStoresRequest();
            clearMapState();

            if(LocationStore.getInstance().hasSearchLocation()) {
                AppLogger.logAtLevel(3, "getNearestStoresWithFilterForCurrentLocation ");
                WebServices.getInstance().sendRequest(LocationStore.getInstance().getNearbyStoresOperation());
            }
        }
    }

    /**
     * The readyForRequest flag lets only one request through until a matching details response, or
     * a rebuild in refreshWithNewData, sets it back. Calls made while it is false are ignored.
     */
    public void requestStoreDetails(int position, final int storeId) {
        if(LocationStore.getInstance().isReadyForRequest()) {
            LocationStore.getInstance().setReadyForRequest(false);
            ((HomeActivity)activity).showProgress("Loading");
            showLoading();
            selectedPosition = position;
            LocationStore.getInstance().setStoreDetailsId(storeId);
            WebServices.getInstance().sendRequest(LocationStore.getInstance().getStoreDetailsOperation());
        }
    }

    /**
     * Each marker is removed from the map before its list is replaced, so no marker is left drawn
     * without a reference to it.
     */
    private void clearMarkers() {
        for (Marker marker : featuredMarkers) {
            marker.remove();
        }
        this.featuredMarkers = new ArrayList<Marker>();
        for (Marker marker : nonFeaturedMarkers) {
            marker.remove();
        }
        this.nonFeaturedMarkers = new ArrayList<Marker>();
    }

    /**
     * Prefers the map's location layer, then LocationStore's last known location, and returns null
     * while the map is not ready.
     */
    private Location getCurrentLocation() {
        if (map != null) {
            return map.getMyLocation() == null ? LocationStore.getInstance().getLastKnownLocation() : map.getMyLocation();
        }
        return null;
    }

    /**
     * A linear search of the featured index map; it returns "" when no marker has that index, for
     * example at -1.
     */
    private String getMarkerIdForPosition(int position) {
        Set<Map.Entry<String, Integer>> allMarkers = featuredMarkerIndexes.entrySet();
        for (Map.Entry<String, Integer> entrySet : allMarkers) {
            if (position == entrySet.getValue()) return entrySet.getKey();
        }
        return "";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the page's marker and animates there at zoom 14. That move sets
     * ignoreCameraChange, so the pan does not start a scroll search.
     */
    @Override
    public void onPageSelected(int position) {
        if (LocationStore.getInstance().getFeaturedStoresCount() > 0) {
            ArrayList<GetNearestStore> storesList = LocationStore.getInstance().getFeaturedStores();
            GetNearestStore storeResponse = storesList.get(position);
            Store store = storeResponse.getStore();

            String markerId = getMarkerIdForPosition(position);
            refreshFeaturedMarkers(markerId);

            Store.Coordinates coordinates = store.getCoordinates();
            AppLogger.log("StoresFragment","check:onPageSelected moveMapToLocationWithAnimation called ");

            animateMapToLocation(coordinates.getLatitude(), coordinates.getLongitude(), 14);
        }
    }

    /**
     * Only featured markers have pages, so clicks on non-featured markers change no selection.
     * Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Integer index = featuredMarkerIndexes.get(marker.getId());
        if (index != null) {
            storesPager.setCurrentItem(index, true);
            refreshFeaturedMarkers(marker.getId());
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // On SDK 23 and up a missing permission only shows an error. Otherwise a known
            // location starts a labelled search, and gotoMyLocation always runs afterwards to
            // animate the map or report why it cannot.
            case R.id.locatePin:

                if (Build.VERSION.SDK_INT >= 23) {
                    if(!hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                        Toast.makeText(activity, getString(R.string.locationPermissionError), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Location myLocation = getCurrentLocation();
                        if(myLocation != null) {
                            double latitude = myLocation.getLatitude();
                            double longitude = myLocation.getLongitude();
                            updateLocationLabel(true);
                            getNearestStores(latitude, longitude, true);
                        }
                        gotoMyLocation();
                    }
                } else {
                    Location myLocation = getCurrentLocation();
                    if(myLocation != null) {
                        double latitude = myLocation.getLatitude();
                        double longitude = myLocation.getLongitude();
                        updateLocationLabel(true);
                        getNearestStores(latitude, longitude, true);
                    }
                    gotoMyLocation();
                }
                break;
            case R.id.searchLayoutContainer:
                if(!StarbucksApplication.isNetworkAvailable()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        AppHelper.showAlert(activity, 25);
                    }
                }
                else {
                    Intent intent = new Intent(activity, StoresSearchActivity.class);
                    activity.startActivity(intent);
                }
                break;
            // Clears only the query and the label; the current results stay until another search
            // runs.
            case R.id.searchLayoutLocationClearButton:
                LocationStore.getInstance().setSearchQuery(null);
                updateLocationLabel(false);
                break;
            // Opens the filter screen with a fade-in.
            case R.id.searchLayoutResultsCountText:
                Intent intent = new Intent(activity, StoresFilterActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Routes EventBus notifications by id. For id 0 the parameter is a finished Operation, and
     * each inner branch returns, so control never falls into the next case.
     */
    @Override
    public int eventNotify(int eventId, Object param) {
    	AppLogger.logDetail(getClass().toString(),"eventType "+eventId+" eventObject "+param);
        switch (eventId) {
            case 0:
                ((HomeActivity)activity).dismissProgress();
                Operation op = (Operation) param;
                switch (op.operationType) {
                    case 10:
                        // The response is applied only if it matches the location of the current
                        // nearby operation, so a reply for an earlier location is ignored. On
                        // success LocationStore is filled and the view rebuilt; on error a dialog
                        // is shown and the cached stores are cleared.
                        if(StoreUtils.isSameLocation(LocationStore.getInstance().getNearbyStoresOperation(), op)) {
                            if(op.getErrorCode() == 0) {
                                hideLoading();
                                GetNearbyStores getNearByStoreResponse = (GetNearbyStores) ResponseUtil.getResponse(op);
                                LocationStore.getInstance().setFeaturedStores((ArrayList<GetNearestStore>) getNearByStoreResponse.getStores());
                                AppLogger.logDetail(getClass().toString(),"featured list size: "+LocationStore.getInstance().getFeaturedStoresCount());
                                LocationStore.getInstance().setNonFeaturedStores((ArrayList<GetNearestStore>) getNearByStoreResponse.getNonFeaturedStores());
                                AppLogger.logDetail(getClass().toString(),"featured list size: "+LocationStore.getInstance().getFeaturedStoresCount()+" non featured size:"+LocationStore.getInstance().getNonFeaturedStoresCount());
                                if (LocationStore.getInstance().getFeaturedStoresCount() > 0) {
                                    currentPosition = 0;
                                } else {
                                    currentPosition = -1;
                                }
                                refreshWithNewData();
                            } else {
                                hideLoading();
                                setEmptyStateVisible(false);
                                int[] buttonTextIds = {R.string.ok_button};
                                AppHelper.showDialog(getActivity(), op.getErrorTitle(), op.getError(), buttonTextIds, Gravity.CENTER, true);
                                LocationStore.getInstance().clearNearbyStores();
                            }
                            LocationStore.getInstance().setReadyForRequest(true);
                            LocationStore.getInstance().getNearbyStoresOperation().status = EnumOperationStatus.OperationComplete;
                        }
                        return 2;
                    case 11:
                        ((HomeActivity)activity).dismissProgress();
                        // The details response is applied only when its parameter matches the
                        // current details operation; on success the details screen opens with the
                        // position saved by requestStoreDetails.
                        if(StoreUtils.isSameIntParam(LocationStore.getInstance().getStoreDetailsOperation(), op)) {
                            if(op.getErrorCode() == 0) {
                                hideLoading();
                                Store response = (Store) ResponseUtil.getResponse(op);
                                LocationStore.getInstance().setSelectedStore(response);
                                Intent intent = new Intent(activity, StoresDetailsActivity.class);
                                intent.putExtra("STORE_POSITION_IN_LIST", selectedPosition);
                                activity.startActivity(intent);
                            } else {
                                hideLoading();
                                int[] buttonTextIds = {R.string.ok_button};
                                AppHelper.showDialog(getActivity(), op.getErrorTitle(), op.getError(), buttonTextIds, Gravity.CENTER, true);
                            }
                            LocationStore.getInstance().setReadyForRequest(true);
                            LocationStore.getInstance().getStoreDetailsOperation().status = EnumOperationStatus.OperationComplete;
                        }
                        return 2;
                    default:
                        return 3;
                }
            // For this id the parameter is a LatLng, which starts a labelled search treated as
            // coming from a search.
            case 2:
                LatLng latLng = (LatLng) param;
                if(latLng != null) {
                    updateLocationLabel(true);
                    getNearestStores(latLng.latitude, latLng.longitude, true);
                }
                return 2;
            // Sends the existing nearby operation again only when no featured results are cached
            // yet.
            case 7:
                Operation operation = LocationStore.getInstance().getNearbyStoresOperation();
                if (LocationStore.getInstance().getFeaturedStores() == null && operation != null) {
                    showLoading();
                    LocationStore.getInstance().restartNearbyStoresOperation();
                    WebServices.getInstance().sendRequest(operation);
                }
                return 2;
            case 9:
                getNearestStoresWithFilterForCurrentLocation();
                return 1;
            case 1000:
                locateButton.setEnabled(true);
                return 2;
            default:
                break;
        }

        return 3;
    }

    /**
     * The same five channel ids appear in unregisterEvents, and both lists must be changed
     * together.
     */
    public void registerEvents() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 500);
        EventBus.getInstance().getOrCreate(4).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(8).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(9).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 1000);
    }

    public void unregisterEvents() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(4).removeObserver(this);
        EventBus.getInstance().getOrCreate(8).removeObserver(this);
        EventBus.getInstance().getOrCreate(9).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }

    /**
     * Stores the map and configures it; initGoogleMap relies on this field being set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        AppLogger.logAtLevel(3,"check:onMapReady called ");
        map = googleMap;
        initGoogleMap();
        minutesSinceLastSearch();

    }



}
