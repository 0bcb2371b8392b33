/*
 * Shows the cached nearby stores and reacts to two network operations held by the LocationStore
 * singleton: the nearby search and a store-detail request. The fragment observes two EventBus
 * channels from onCreate until onDestroy, and eventNotify handles completed operations and events
 * 7 and 19. Operation type 10 fills the caches and shows the list, and type 11 saves the selected
 * store and opens the detail activity. requestStore sends a detail request only while
 * LocationStore's refresh flag is set, and clears that flag until the response handler sets it
 * again. The view shows progress, the list or the empty text according to operation status and
 * cache count.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldara.mena.R;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.GetNearbyStores;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.StoresDetailsActivity;
import com.jaldara.mena.ui.StoresListActivity;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import java.util.ArrayList;

import app.util.AppHelper;
import app.util.EventBus;
import app.util.LocationStore;
import app.util.EventHandler;
import app.util.StoreUtils;
import util.StoresAdapter;

public class StoresListFragment extends Fragment implements EventHandler {
    private LinearLayout progressLayout;
    private CustomTextViewFont emptyText;
    private ListView listView;
    private View rootView;
    private StoresAdapter storesAdapter;
    private StoresListActivity activity;
    /**
     * Written by requestStore and read when the detail response arrives, where it becomes the
     * STORE_POSITION_IN_LIST extra that the detail screen uses to index the cached stores.
     */
    private int storePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is paired with unregistering in onDestroy, so
        // events keep arriving even while the view is torn down and recreated.
        registerListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_stores, container, false);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressLayout);
        emptyText = (CustomTextViewFont) rootView.findViewById(R.id.emptyText);
        listView = (ListView) rootView.findViewById(R.id.lvStoresList);
        storesAdapter = new StoresAdapter(activity, this);
        listView.setAdapter(storesAdapter);
        refreshStoreList();
        return rootView;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = (StoresListActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    private void refreshStoreList() {
        Operation searchOperation = LocationStore.getInstance().getSearchOperation();
        // A missing operation counts as complete. The list is shown only when both the search and
        // the detail operation are complete; otherwise the progress is shown.
        Operation.EnumOperationStatus searchStatus =  searchOperation == null ? Operation.EnumOperationStatus.OperationComplete : searchOperation.status;

        Operation detailOperation = LocationStore.getInstance().getStoreDetailOperation();
        Operation.EnumOperationStatus detailStatus = detailOperation == null ? Operation.EnumOperationStatus.OperationComplete : detailOperation.status;

        if (searchStatus == Operation.EnumOperationStatus.OperationComplete &&
                detailStatus == Operation.EnumOperationStatus.OperationComplete) {
            showStores();
        } else {
            showProgress();
        }
    }

    private void showStores() {
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
        // it. The nested hideProgress call goes through runOnUiThread again.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                hideProgress();
                // A non-zero count refreshes the adapter and shows the list in place of the empty
                // text. Zero hides the list and the progress and shows the empty text.
                if (LocationStore.getInstance().getCachedStoreCount() > 0) {
                    storesAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * Changes views directly, so it must run on the UI thread. Its only caller is the runnable in
     * showStores.
     */
    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int eventNotify(int event, Object sender) {
        switch (event) {
            case 0:
                Operation operation = (Operation) sender;
                switch (operation.operationType) {
                    case 10:
                        // Only a response that StoreUtils.isSameLocation matches against the
                        // current search operation is handled. Any other type-10 response is
                        // ignored but still returns 2.
                        if (StoreUtils.isSameLocation(LocationStore.getInstance().getSearchOperation(), operation)) {
                            if (operation.getErrorCode() == 0) {
                                hideProgress();
                                GetNearbyStores nearbyStores = (GetNearbyStores) ResponseUtil.getResponse(operation);
                                // Both lists come from the same response: all stores go into the
                                // cache that the adapter and detail screen index, and the
                                // non-featured ones go into the nearby list.
                                LocationStore.getInstance().setCachedStores((ArrayList) nearbyStores.getStores());
                                LocationStore.getInstance().setNearbyStores((ArrayList) nearbyStores.getNonFeaturedStores());
                                showStores();
                            } else {
                                hideProgress();
                                int[] positiveOptionList = new int[]{R.string.ok};
                                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), positiveOptionList, Gravity.CENTER, true);
                                // On error the dialog is shown first and the cached lists are then
                                // cleared.
                                LocationStore.getInstance().clearLists();
                            }
                            // Runs after success or error alike. Setting the flag lets
                            // requestStore send again, and marking the status complete lets
                            // refreshStoreList show the list.
                            LocationStore.getInstance().setRefreshNeeded(true);
                            LocationStore.getInstance().getSearchOperation().status = Operation.EnumOperationStatus.OperationComplete;
                        }
                        return 2;
                    case 11:
                        // Only a response matching the current detail operation is handled through
                        // StoreUtils.isSameIntParam. Any other type-11 response is ignored but
                        // still returns 1.
                        if (StoreUtils.isSameIntParam(LocationStore.getInstance().getStoreDetailOperation(), operation)) {
                            if (operation.getErrorCode() == 0) {
                                hideProgress();
                                Store storeDetail = (Store) ResponseUtil.getResponse(operation);
                                LocationStore.getInstance().setSelectedStore(storeDetail);
                                Intent intentStoreDetails = new Intent(activity, StoresDetailsActivity.class);
                                // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an existing
                                // StoresDetailsActivity at the top of the task instead of creating
                                // another one.
                                intentStoreDetails.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intentStoreDetails.putExtra("STORE_POSITION_IN_LIST", storePosition);
                                startActivity(intentStoreDetails);
                            } else {
                                hideProgress();
                                int[] positiveOptionList = new int[]{R.string.ok};
                                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), positiveOptionList, Gravity.CENTER, true);
                            }
                            LocationStore.getInstance().setRefreshNeeded(true);
                            // As with the search, the refresh flag and completed status are set
                            // after success or error, which reopens requestStore.
                            LocationStore.getInstance().getStoreDetailOperation().status = Operation.EnumOperationStatus.OperationComplete;
                        }
                        return 1;
                }
                break;
            case 7:
                Operation searchOperation = LocationStore.getInstance().getSearchOperation();
                refreshStoreList();
                // After re-evaluating the view, a search runs again only when there is no cache
                // yet and a search operation exists. Otherwise only the refresh above happens.
                if (LocationStore.getInstance().getCachedStores() == null && searchOperation != null) {
                    showProgress();
                    LocationStore.getInstance().scheduleSearch();
                    WebServices.getInstance().sendRequest(searchOperation);
                }
                return 2;
            case 19:
                activity.finish();
                return 2;
        }
        // Unknown events, and operation types other than 10 and 11 that break out of the inner
        // switch, return 3.
        return 3;
    }

    /**
     * Subscribes to EventBus channels 1 and 8. This must be balanced by unregisterListeners, which
     * onDestroy calls.
     */
    public void registerListeners() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(8).addObserver(this, 1000);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(8).removeObserver(this);
    }

    public void requestStore(int position, int id) {
        // The refresh flag acts as a single-request gate: it is cleared here and set again only
        // when the matching detail response is handled. Calls made while it is false do nothing,
        // and storePosition keeps its previous value.
        if (LocationStore.getInstance().isRefreshNeeded()) {
            LocationStore.getInstance().setRefreshNeeded(false);
            showProgress();
            storePosition = position;
            LocationStore.getInstance().requestStoreDetail(id);
            WebServices.getInstance().sendRequest(LocationStore.getInstance().getStoreDetailOperation());
        }
    }
}
