/*
 * Exercises the store locator screens the way a user would, against the stub server, with a GPS
 * fix and a small geocoder set up before each test. Requests go out on worker threads, and a
 * recorder on bus channel 1 lists every operation whose reply came back. awaitResponse idles the
 * main looper until the screens' current request of a type is among those replies and has stayed
 * the current one. Every screen opened through start is torn down newest first after each test,
 * together with the stored filters, so no screen answers the next test's replies. The stores
 * screen needs its location service run by hand before any nearby reply can come.
 */
package com.jaldara.mena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.common.bean.Feature;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.stores.services.FindLocationService;
import com.jaldara.mena.ui.fragments.StoresFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.EventBus;
import app.util.EventHandler;
import app.util.LocationStore;
import app.util.LocationTracker;
import app.util.SessionInfo;
import server.StubServer;

/**
 * The store locator, driven like a user against the stub server: the device stands in Kuwait
 * City, where the seed has three featured and two other stores within 5 miles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoderShadow.class)
public class StoreLocatorTest {

    /**
     * Filled from a bus thread and read from the test thread, so it is synchronized; the default
     * branch of current locks it while iterating.
     */
    private final List<Operation> finishedOperations = Collections.synchronizedList(new ArrayList<Operation>());
    /** Notified last on the operations channel: which requests have come back. */
    private final EventHandler recorder = new EventHandler() {
        @Override
        public int eventNotify(int eventCode, Object data) {
            // Every event on channel 1 is taken to be an Operation, and the list keeps them in the
            // order their replies were delivered.
            finishedOperations.add((Operation) data);
            return 2;
        }
    };
    /**
     * Filled by start and by the reloaded-details test; closeScreens destroys its screens newest
     * first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application application;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so every test works against the same server.
        StubServer.start();
    }

    @Before
    public void deviceInKuwaitCity() throws InterruptedException {
        application = (Application) StarbucksApplication.appContext.getApplicationContext();
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(29.3759);
        location.setLongitude(47.9774);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadowed LocationManager answers with this fix as the last GPS location, so the
        // trackers get a location without waiting for updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Only these two names resolve in the shadowed geocoder; any other search term, like the
        // one the search test tries first, finds nothing.
        PlaceGeocoderShadow.addPlace("Kuwait City", 29.3759, 47.9774);
        PlaceGeocoderShadow.addPlace("Shuwaikh", 29.35, 47.96);
        // Added with 0 where the requests' own listeners use 5000, and removed again in
        // closeScreens.
        EventBus.getInstance().getOrCreate(1).addObserver(recorder, 0);
        // as at the app's start, the launcher's first request gives the device its session
        Thread launcher = new Thread() {
            @Override
            public void run() {
                // Run on a thread of its own and joined, so the session exists before any screen
                // opens.
                WebServices.getInstance().sendGetRequest(new Operation(58, null));
            }
        };
        launcher.start();
        launcher.join();
        // Lets the main looper deliver whatever the reply posted.
        idle();
    }

    @After
    public void closeScreens() {
        EventBus.getInstance().getOrCreate(1).removeObserver(recorder);
        // Reversed so the screen opened last is destroyed first, as back navigation would close
        // them.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
            // a home screen stays on the passcode channel after it is gone: take it off
            if (controller.get() instanceof EventHandler) {
                // Only controllers whose activity is an EventHandler are taken off channel 13.
                EventBus.getInstance().getOrCreate(13).removeObserver((EventHandler) controller.get());
            }
        }
        // Without this, filters chosen in the filter test would narrow the next test's nearby
        // stores.
        SessionInfo.clearFilters();
    }

    @Test
    public void aTrackerStartedTwiceLetsGoOfBothWakeLocks() {
        LocationTracker tracker = new LocationTracker(application);
        // The tracker is started twice, and both the first and the latest wake lock must be
        // released once it has a location.
        tracker.start();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        tracker.start();
        assertNotNull(tracker.getLastLocation());
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nearbyStoresShowAsPinsAndCardsOnceLocationIsAllowed() throws Exception {
        HomeActivity home = start(HomeActivity.class, storesIntent());
        // The stores screen asks for the location permission with request code 101 and sends no
        // nearby request until it is granted.
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(LocationStore.getInstance().getNearbyStoresOperation());

        // The permission is granted on the shadow and the result delivered by hand, since
        // Robolectric shows no prompt.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the location service the screen started, then waits for the type-10 reply that the
        // found location leads to.
        runFindLocationService(home);
        awaitResponse(10);

        assertNotNull(LocationStore.getInstance().getLastKnownLocation());
        ViewPager pager = (ViewPager) home.findViewById(R.id.storesPager);
        // Three cards for the three featured stores, and card 0 is expected to be the store 0.7 mi
        // from the device.
        assertEquals(3, pager.getAdapter().getCount());
        View card = card(pager, 0);
        assertEquals("Souq Mubarakiya", text(card, R.id.store_name));
        assertEquals("Mubarakiya Market Block 12", text(card, R.id.store_address));
        assertEquals("0.7 mi", text(card, R.id.store_distance));
        String hours = text(card, R.id.store_open_hours);
        // Either prefix is accepted, because which one shows depends on the clock when the test
        // runs.
        assertTrue(hours, hours.startsWith("Closes at ") || hours.startsWith("Opens at "));
        assertEquals(View.GONE, home.findViewById(R.id.storesNoStoresText).getVisibility());
        // Five children in the map view: one pin for each of the three featured and two other
        // stores.
        assertEquals(5, mapView(home).getChildCount());
    }

    @Test
    public void aDetailsRequestLeftUnfinishedByATransportErrorLeavesNoSpinner() throws Exception {
        // a transport error (reply 19) leaves the request unfinished, and home starts anew
        LocationStore.getInstance().setStoreDetailsId(2);
        HomeActivity home = openStores();
        home.findViewById(R.id.d_stores_icon).performClick();
        StoresListActivity list = start(StoresListActivity.class, nextActivity(home, StoresListActivity.class));
        // The list screen must show its list rather than a progress layout that nothing would take
        // down.
        assertEquals(View.GONE, list.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lvStoresList).getVisibility());
    }

    @Test
    public void pinsAndCardsStayInStepAndTheMapSearchesWhereItMoves() throws Exception {
        HomeActivity home = openStores();
        ViewPager pager = (ViewPager) home.findViewById(R.id.storesPager);
        GoogleMap map = map(home);

        // the third featured pin selects the third card
        mapView(home).getChildAt(2).performClick();
        // Idling lets the pin's click reach the pager through work it posted.
        idle();
        assertEquals(2, pager.getCurrentItem());
        // swiping to the second card centres the map on its store
        pager.setCurrentItem(1);
        idle();
        // Worked: card 1's store lies at latitude 29.3862, and the map zooms to exactly 14 on it.
        assertEquals(29.3862, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14, map.getCameraPosition().zoom, 0);

        // panned out to sea: no stores there
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(28.6, 49.4), 12));
        // The camera move itself starts a type-10 request for the new area, and awaitResponse
        // waits until that request settles.
        awaitResponse(10);
        assertEquals(0, LocationStore.getInstance().getFeaturedStoresCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.storesNoStoresText).getVisibility());

        // locate me: back to the device's place and its stores
        home.findViewById(R.id.locatePin).performClick();
        awaitResponse(10);
        // Three cards again, as in the first search from the device's place.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.storesNoStoresText).getVisibility());
    }

    @Test
    public void theStoresListOpensAStoresDetails() throws Exception {
        HomeActivity home = openStores();
        home.findViewById(R.id.d_stores_icon).performClick();
        StoresListActivity list = start(StoresListActivity.class, nextActivity(home, StoresListActivity.class));

        ListView rows = (ListView) list.findViewById(R.id.lvStoresList);
        assertEquals(3, rows.getAdapter().getCount());
        // getView with a null convertView builds row 1 afresh, whatever the ListView itself has
        // laid out.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Sharq Marina", text(row, R.id.store_name));

        row.findViewById(R.id.store_details_layout).performClick();
        final StoresListActivity listScreen = list;
        // The click's effect is posted, so the test polls until an activity has been started.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(listScreen).peekNextStartedActivity() != null;
            }
        });
        Intent details = nextActivity(list, StoresDetailsActivity.class);
        assertEquals(1, details.getIntExtra("STORE_POSITION_IN_LIST", -1));
        // Row 1 holds the store with id 3, so the list passes the position while LocationStore
        // holds the store itself.
        assertEquals(3, LocationStore.getInstance().getSelectedStore().getId());
    }

    @Test
    public void searchingAPlaceRecentresTheMapOnItsStores() throws Exception {
        HomeActivity home = openStores();
        home.findViewById(R.id.searchLayoutContainer).performClick();
        StoresSearchActivity search = start(StoresSearchActivity.class, nextActivity(home, StoresSearchActivity.class));
        TextView field = (TextView) search.findViewById(R.id.txt_search_store);
        // the user taps the field (Robolectric keeps the focused view apart)
        shadowOf(search).setCurrentFocus(field);

        // An empty field only raises a toast, and the screen stays open.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_term_required), ShadowToast.getTextOfLatestToast());
        field.setText("Atlantis");
        // A name the geocoder doesn't know gives a different toast and starts no search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.cant_search_term), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        // Replies recorded before this index belong to earlier requests, so only later ones are
        // counted below.
        int before = finishedOperations.size();
        // Upper case and surrounding spaces still match Shuwaikh, and on that match the screen
        // finishes.
        field.setText("  SHUWAIKH ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        awaitResponse(10);

        assertEquals("Shuwaikh", text(home.findViewById(R.id.searchLayoutContainer), R.id.searchLayoutLocationLabel));
        // four featured stores around Shuwaikh, nearest first, and no second request from the map's moves
        ViewPager pager = (ViewPager) home.findViewById(R.id.storesPager);
        // Four featured stores around Shuwaikh, against three around the device.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Souq Mubarakiya", text(card(pager, 0), R.id.store_name));
        // 1.4 mi is measured from Shuwaikh, not from the device.
        assertEquals("1.4 mi", text(card(pager, 0), R.id.store_distance));
        assertEquals("The Avenues", LocationStore.getInstance().getFeaturedStores().get(2).getStore().getName());
        int nearbyRequests = 0;
        // Only replies recorded after the search are scanned, and each one of type 10 adds one.
        for (Operation operation : finishedOperations.subList(before, finishedOperations.size())) {
            nearbyRequests += operation.operationType == 10 ? 1 : 0;
        }
        assertEquals(1, nearbyRequests);
        // the search is kept for next time
        StoresSearchActivity again = start(StoresSearchActivity.class, new Intent(home, StoresSearchActivity.class));
        ListView saved = (ListView) again.findViewById(R.id.list_search);
        assertEquals("Shuwaikh", text(saved.getAdapter().getView(0, null, saved), R.id.search_row_name));

        // Clearing the search puts the default label back.
        home.findViewById(R.id.searchLayoutLocationClearButton).performClick();
        assertEquals(home.getString(R.string.stores_search_default_label),
                text(home.findViewById(R.id.searchLayoutContainer), R.id.searchLayoutLocationLabel));
    }

    @Test
    public void filteringByAFeatureKeepsTheStoresOfferingIt() throws Exception {
        HomeActivity home = openStores();
        home.findViewById(R.id.searchLayoutResultsCountText).performClick();
        StoresFilterActivity filter = start(StoresFilterActivity.class, nextActivity(home, StoresFilterActivity.class));
        // Waits for the filter screen's own type-12 request, which fills the feature list.
        awaitResponse(12);

        ListView features = (ListView) filter.findViewById(R.id.list_filter);
        assertEquals(8, features.getAdapter().getCount());
        View apply = filter.findViewById(R.id.txt_button_apply);
        // Apply stays disabled until at least one feature is ticked.
        assertFalse(apply.isEnabled());
        View driveThrough = features.getAdapter().getView(0, null, features);
        assertEquals(filter.getString(R.string.filter_drive_through), text(driveThrough, R.id.filter_feature_name));
        // performItemClick with the freshly built row and position 0 stands in for a tap on the
        // first row.
        features.performItemClick(driveThrough, 0, 0);
        assertTrue(apply.isEnabled());

        apply.performClick();
        // Applying closes the filter screen and sends a new type-10 request with the filter.
        assertTrue(filter.isFinishing());
        awaitResponse(10);
        assertEquals(1, LocationStore.getInstance().getFeaturedStoresCount());
        assertEquals("Sharq Marina", LocationStore.getInstance().getFeaturedStores().get(0).getStore().getName());
        // Non-featured results are filtered too: the only one left is the drive-through store.
        assertEquals("Shuwaikh Drive-Thru", LocationStore.getInstance().getNonFeaturedStores().get(0).getStore().getName());
        ViewPager pager = (ViewPager) home.findViewById(R.id.storesPager);
        assertEquals(1, pager.getAdapter().getCount());

        // its details name each feature as the server names it (DT, WF, DR, EM)
        card(pager, 0).findViewById(R.id.store_details_layout).performClick();
        // The card's click sends a type-11 details request, and the details screen is started only
        // once that reply arrives.
        awaitResponse(11);
        StoresDetailsActivity details = start(StoresDetailsActivity.class, nextActivity(home, StoresDetailsActivity.class));
        Feature[] named = LocationStore.getInstance().getSelectedStore().getFeatures();
        ViewGroup rows = details.findViewById(R.id.features_container);
        // One row per feature in the server's order, each labelled with its own name.
        assertEquals(named.length, rows.getChildCount());
        for (int i = 0; i < named.length; i++) {
            assertEquals(named[i].getName(), text(rows.getChildAt(i), R.id.tvFeatureName));
        }
    }

    @Test
    public void aStoresDetailsDialSharesAndOpensTheMapsApp() throws Exception {
        HomeActivity home = openStores();
        card((ViewPager) home.findViewById(R.id.storesPager), 0).findViewById(R.id.store_details_layout).performClick();
        awaitResponse(11);
        StoresDetailsActivity details = start(StoresDetailsActivity.class, nextActivity(home, StoresDetailsActivity.class));

        assertEquals("Souq Mubarakiya", text(details, R.id.store_detail_name));
        assertEquals("0.7 mi", text(details, R.id.tv_kilometres));
        assertEquals("Mubarakiya Market Block 12", text(details, R.id.store_detail_address1));
        // The second address line joins the city and the country code.
        assertEquals("Kuwait City, KW", text(details, R.id.store_detail_address2));
        // Seven rows of daily hours, one per weekday.
        assertEquals(7, ((ViewGroup) details.findViewById(R.id.linear_daily_hour_container)).getChildCount());
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.features_container)).getChildCount());

        details.findViewById(R.id.phone_number_parent).performClick();
        // getNextStartedActivity takes each intent off the queue, so each click's intent is
        // checked in turn.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:22270001", dial.getDataString());

        details.findViewById(R.id.store_detail_map_area).performClick();
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com.kw/maps?q=29.3672,47.9719", maps.getDataString());

        details.findViewById(R.id.d_share_icon).performClick();
        // The share click starts a chooser, and the shared text is on the intent it wraps.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.store-locator.example/store/2", share.getStringExtra(Intent.EXTRA_TEXT));

        // a tap on the small map goes back to the stores map at this store
        ViewGroup detailMap = (ViewGroup) details.getSupportFragmentManager().findFragmentById(R.id.base_screen_left_frame)
                .getChildFragmentManager().findFragmentById(R.id.map).getView();
        // A click on the detail map's view is expected to start an intent back to the stores map.
        detailMap.performClick();
        Intent back = shadowOf(details).getNextStartedActivity();
        // FRAGMENT_ID 2 is the stores screen that storesIntent opens, and EXTRA_INFO carries the
        // store's position, 0.
        assertEquals(2, back.getIntExtra("FRAGMENT_ID", -1));
        assertEquals(0, back.getSerializableExtra("EXTRA_INFO"));
    }

    @Test
    public void theStoresListShowsItsStoresAgainAfterASearchThatFoundNone() throws Exception {
        HomeActivity home = openStores();
        home.findViewById(R.id.d_stores_icon).performClick();
        StoresListActivity list = start(StoresListActivity.class, nextActivity(home, StoresListActivity.class));
        // the stores map searches out at sea (no stores), then where the device is
        map(home).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(28.6, 49.4), 12));
        awaitResponse(10);
        // The list screen follows home's search even while it is on top of home.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyText).getVisibility());
        home.findViewById(R.id.locatePin).performClick();
        awaitResponse(10);
        // After the locate-me search finds stores, the list shows again and the empty text is
        // hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lvStoresList).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void aStoreWithoutTodaysEntryShowsItsWeekFromTheRegularHours() throws Exception {
        HomeActivity home = openStores();
        card((ViewPager) home.findViewById(R.id.storesPager), 0).findViewById(R.id.store_details_layout).performClick();
        awaitResponse(11);
        // The key is dropped after the details reply and before the details screen opens, so the
        // screen builds its week from the regular hours alone.
        selectStoreWithout("today");
        StoresDetailsActivity details = start(StoresDetailsActivity.class, nextActivity(home, StoresDetailsActivity.class));
        // Still seven rows: the week is complete without today's entry.
        assertEquals(7, ((ViewGroup) details.findViewById(R.id.linear_daily_hour_container)).getChildCount());
    }

    @Test
    public void aStoresDetailsReloadedWithAnotherStoreShowsThatStoreWhereItIs() throws Exception {
        HomeActivity home = openStores();
        home.findViewById(R.id.d_stores_icon).performClick();
        StoresListActivity list = start(StoresListActivity.class, nextActivity(home, StoresListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.lvStoresList);
        // the first store comes without name, phone, hours or features
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.store_details_layout).performClick();
        // Waits for the first row's click to start the details screen and takes its intent.
        Intent first = detailsStartedFrom(list);
        selectStoreWithout("name", "phoneNumber", "regularHours", "features");
        // Built here rather than through start so that newIntent can be called on this controller;
        // it is still added to controllers for teardown.
        ActivityController<StoresDetailsActivity> controller = Robolectric.buildActivity(StoresDetailsActivity.class, first).setup();
        controllers.add(controller);
        StoresDetailsActivity details = controller.get();
        // With no name, the name view is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.store_detail_name).getVisibility());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.store_details_layout).performClick();
        // The same screen receives the second store's intent, as when it is brought back with new
        // extras.
        controller.newIntent(detailsStartedFrom(list));
        idle();
        assertEquals("Sharq Marina", text(details, R.id.store_detail_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.store_detail_name).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.phone_number_parent).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_daily_hour_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvHoursUnavailable).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_feature_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_store_detail_feature_not_available).getVisibility());
        // the map and the share link are the new store's
        SupportMapFragment detailMap = (SupportMapFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.base_screen_left_frame).getChildFragmentManager().findFragmentById(R.id.map);
        // The detail map's view must hold a single child after the new intent.
        assertEquals(1, ((ViewGroup) detailMap.getView()).getChildCount());
        final GoogleMap[] map = new GoogleMap[1];
        detailMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        // 29.3862 is the latitude that card 1 centred the stores map on, so the detail map now
        // shows the second store.
        assertEquals(29.3862, map[0].getCameraPosition().target.latitude, 1e-6);
        details.findViewById(R.id.d_share_icon).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link ends in the new store's id, 3.
        assertEquals("http://www.store-locator.example/store/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The selected store as the server sent it, less these fields. */
    private static void selectStoreWithout(String... fields) {
        Gson gson = new Gson();
        // Gson turns the store into a tree so that keys can be dropped by their JSON names.
        JsonObject store = gson.toJsonTree(LocationStore.getInstance().getSelectedStore()).getAsJsonObject();
        for (String field : fields) {
            store.remove(field);
        }
        // Read back into a Store, the removed fields are missing as if the server had left them
        // out.
        LocationStore.getInstance().setSelectedStore(gson.fromJson(store, Store.class));
    }

    private static Intent detailsStartedFrom(final Activity list) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(list).peekNextStartedActivity() != null;
            }
        });
        return nextActivity(list, StoresDetailsActivity.class);
    }

    private HomeActivity openStores() throws Exception {
        // Granted before the screen opens, so the screen goes straight to finding the location
        // instead of asking.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = start(HomeActivity.class, storesIntent());
        runFindLocationService(home);
        awaitResponse(10);
        return home;
    }

    private Intent storesIntent() {
        Intent intent = new Intent(application, HomeActivity.class);
        // FRAGMENT_ID 2 opens HomeActivity on its stores screen.
        intent.putExtra("FRAGMENT_ID", 2);
        return intent;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the screen up to resumed, and the controller is kept for closeScreens.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The services the screen started are not run by Robolectric: run the location finder. */
    private void runFindLocationService(Activity activity) throws InterruptedException {
        Intent service;
        // Drains every started service; only FindLocationService is run, and the others are
        // dropped.
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            if (service.getComponent() != null
                    && FindLocationService.class.getName().equals(service.getComponent().getClassName())) {
                // startCommand with flags 0 and start id 1, as for a first start.
                Robolectric.buildService(FindLocationService.class, service).create().startCommand(0, 1);
                // Waits up to 5 s (100 rounds of 50 ms) for the service to record a location; a
                // timeout does not fail here, but the awaits after it will.
                for (int i = 0; i < 100 && LocationStore.getInstance().getLastKnownLocation() == null; i++) {
                    Thread.sleep(50);
                }
            }
        }
        idle();
    }

    private static Intent nextActivity(Activity from, Class<?> type) {
        // Takes the intent off the queue, and the type check fails the test if another screen was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Idles the main looper until the screen's current request of this type has come back and its
     * results are shown (a reply may start another request: that one is awaited too).
     */
    private void awaitResponse(final int operationType) throws InterruptedException {
        // Holds the operation seen finished on the previous poll, since the condition needs the
        // same one twice in a row.
        final Operation[] awaited = new Operation[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                Operation current = current(operationType);
                boolean stable = current != null && current == awaited[0];
                // Worked: poll 1 sees request A finished and stores it, and poll 2 still sees A as
                // current and returns true. If A's reply started B, poll 2 sees B instead, so the
                // wait goes on until B is finished and stays current.
                awaited[0] = finishedOperations.contains(current) ? current : null;
                return stable;
            }
        });
        // the results' layout pass is drawn in the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private interface Condition {
        boolean holds();
    }

    /** Idles the main looper, letting the request threads run, until the condition holds. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // 300 rounds of 50 ms: about 15 s before the test fails with no reply.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the screen did not get its reply");
    }

    /** The store screens' current request of this type, or else the last one that came back. */
    private Operation current(int operationType) {
        // Types 10 and 11 are read from LocationStore, which holds the screens' current request
        // even before its reply comes; any other type falls back to the recorded replies.
        switch (operationType) {
            case 10:
                return LocationStore.getInstance().getNearbyStoresOperation();
            case 11:
                return LocationStore.getInstance().getStoreDetailsOperation();
            default:
                // Locked because the recorder may add to the list while this loop iterates.
                synchronized (finishedOperations) {
                    // The list is in arrival order, so this returns the earliest recorded reply of
                    // the type.
                    for (Operation operation : finishedOperations) {
                        if (operation.operationType == operationType) {
                            return operation;
                        }
                    }
                }
                return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup mapView(HomeActivity home) {
        return (ViewGroup) mapFragment(home).getView();
    }

    private static SupportMapFragment mapFragment(HomeActivity home) {
        // Finds the StoresFragment among home's fragments, then its map through that fragment's
        // child manager.
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoresFragment) {
                return (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
            }
        }
        throw new AssertionError("no stores screen");
    }

    private static GoogleMap map(HomeActivity home) {
        final GoogleMap[] map = new GoogleMap[1];
        // Idling the looper after getMapAsync lets the callback run before the map is returned.
        mapFragment(home).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** The pager's page for the store at this index. */
    private static View card(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Only the pages the pager has created are its children, and each is matched by the
            // index tagged on its details layout; Integer.equals also copes with a missing tag.
            if (Integer.valueOf(index).equals(child.findViewById(R.id.store_details_layout).getTag(R.id.store_index))) {
                return child;
            }
        }
        throw new AssertionError("no card " + index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
