/*
 * Search screen for a store location. As the user types, saved past searches from LastSearchStore
 * are filtered by name. On the keyboard's search action, the query is geocoded through
 * LocationStore. If that succeeds, the query is normalized to an initial capital and saved as the
 * last query, in preferences and in the search history. The geocoded location is then posted as
 * event 4 with code 2, the search is logged to two analytics trackers, and the screen closes. The
 * clear button empties the field and forgets the last query.
 */
package com.jaldara.mena.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.components.CustomEditText;

import java.util.ArrayList;

import app.util.AnalyticsTracker;
import app.util.LastSearchInfo;
import app.util.LocationStore;
import app.util.LastSearchStore;
import app.util.StoreSearchAdapter;
import app.util.AppPrefs;

public class StoresSearchActivity extends BaseActivityWithoutDrawer implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private Context context;
    private CustomEditText searchInput;
    private ListView resultList;
    private StoreSearchAdapter resultsAdapter;
    private ImageView clearButton;
    private LatLng searchLocation;
    /**
     * Saved past searches loaded once in onCreate; the list shows all of them for empty input and
     * a filtered subset otherwise.
     */
    private ArrayList<LastSearchInfo> allStores;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        searchLocation = null;
        setContentView(R.layout.activity_stores_search);
        allStores = LastSearchStore.getSearches();
        setupViews();
    }

    private void setupViews() {
        clearButton = (ImageView)findViewById(R.id.txt_search_clear);
        clearButton.setOnClickListener(this);
        resultList = (ListView)findViewById(R.id.list_search);
        resultsAdapter = new StoreSearchAdapter(this);
        resultList.setAdapter(resultsAdapter);
        searchInput = (CustomEditText)findViewById(R.id.txt_search_store);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        String pastSearch = LocationStore.getInstance().getLastQuery();
        if (!TextUtils.isEmpty(pastSearch)) {
            // The watcher is attached before this call, so restoring the last query fires
            // onTextChanged and the list opens already filtered with the clear button shown.
            setSearchText(pastSearch);
        }
    }

    private String getSearchText() {
        return searchInput.getEditableText().toString();
    }

    public void setSearchText(String s) {
        searchInput.setText(s);
        // Places the cursor after the restored text so typing continues at its end.
        searchInput.setSelection(s.length());
    }

    private void setClearButtonVisible(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Emptying the field also fires onTextChanged, which refills the list with every saved search;
     * the stored last query is cleared as well.
     */
    private void clearSearch() {
        searchInput.setText("");
        setClearButtonVisible(false);
        LocationStore.getInstance().setLastQuery((String) null);
    }

    public void performSearch(String query) {
        // A null result means the query could not be geocoded; the user gets a toast and stays on
        // the screen.
        searchLocation = LocationStore.getInstance().geocodeAddress(query);
        if (searchLocation == null) {
            Toast.makeText(context, R.string.cant_search_term, Toast.LENGTH_SHORT).show();
        } else {
            //use uppercase for first letter
            String searchInfo = query.toLowerCase().trim();
            // Example: "  mAIN Street" lowercases to "  main street", trims to "main street" and
            // becomes "Main street". The untrimmed query is what was geocoded.
            searchInfo = Character.toString(searchInfo.charAt(0)).toUpperCase() + searchInfo.substring(1);

            // The normalized text goes to three stores: the last query restored by setupViews on
            // the next visit, preferences, and the search history that feeds allStores.
            LocationStore.getInstance().setLastQuery(searchInfo);
            AppPrefs.setLastSearchLocation(searchInfo);
            LastSearchStore.saveSearch(searchInfo);
            hideKeyboard();
            // Hands the geocoded LatLng to the application as event 4 with code 2 before tracking
            // and closing.
            StarbucksApplication.postEvent(4, 2, searchLocation);
            // Each tracking block swallows any exception, so a tracking failure never stops
            // finish() from running.
            try {
                StarbucksApplication app = (StarbucksApplication)getApplication();
                Tracker mTracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Stores")
                                .setAction("StoresSearch")
                                .setLabel(searchInfo)
                                .build()

                );
            } catch (Exception e){}
            try {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
                Bundle args = new Bundle();
                args.putString("fb_search_string", searchInfo);
                //perform FB tracking
                tracker.logEvent("fb_mobile_search", args);
            } catch (Exception ex) {
            }
            finish();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard using the window token of the currently focused view.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_search_clear:
                clearSearch();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text shows the clear button and filters the list; empty text hides the
        // button and restores the full list.
        if (s.length() > 0) {
            setClearButtonVisible(true);
            filterStores(s.toString());
        } else {
            setClearButtonVisible(false);
            resultsAdapter.setItems(allStores);
        }
    }

    /**
     * Case-insensitive substring match on each saved search's name that keeps history order.
     * Example: "ST" becomes "st" and keeps "Main street" and "East gate" but drops "Park".
     */
    private void filterStores(String query) {
        //filter list of items
        String filter = query.toLowerCase();
        ArrayList<LastSearchInfo> filtered = new ArrayList<>();
        for (LastSearchInfo item: allStores) {
            String name = item.getName().toLowerCase();
            if (name.contains(filter)) {
                filtered.add(item);
            }
        }

        resultsAdapter.setItems(filtered);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed. It returns true even for empty input,
        // which just shows a toast, while other actions return false so default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //validate the input
            String query = getSearchText();
            if (!TextUtils.isEmpty(query)) {
                performSearch(query);
            } else {
                Toast.makeText(context, R.string.search_term_required, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }
}
