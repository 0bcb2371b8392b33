/*
 * Lets the user choose store features to filter stores by. onCreate sets up the title, the Apply
 * and Close buttons and the feature list, then subscribes to event-bus channels 1 and 2, shows a
 * spinner and sends operation 12. When that operation comes back through eventNotify, setFeatures
 * turns each returned Feature into a StoreFeature with a local icon and label. Each item is marked
 * selected if its code is among the codes saved in SessionInfo, and the adapter is then refreshed
 * on the UI thread. Tapping rows toggles them, and Apply is enabled only while something is
 * selected. Apply writes the chosen codes back to SessionInfo and posts event 9 before finishing.
 */
package com.jaldara.mena.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.Feature;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.GetStoreFeaturesResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomTextView;

import java.util.ArrayList;

import app.util.AppHelper;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LocationStore;
import app.util.SessionInfo;
import app.util.StoreFeature;
import app.util.StoreFeatureAdapter;

public class StoresFilterActivity extends BaseActivityWithoutDrawer implements
        AdapterView.OnItemClickListener, View.OnClickListener, EventHandler {

    private CustomTextView applyButton;
    private ListView featureList;
    private StoreFeatureAdapter adapter;
    private ProgressBar progressBar;

    // Stored data
    private ArrayList<StoreFeature> features;
    /**
     * Codes shown as selected. The list starts empty and is replaced by SessionInfo's saved codes
     * each time setFeatures runs, then handed to the adapter with the new items.
     */
    private ArrayList<String> selectedCodes = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_stores);
        CustomTextView title = (CustomTextView) findViewById(R.id.txt_title);
        title.setSpacing(5.0F);
        title.setText(getString(R.string.button_filter));

        applyButton = (CustomTextView) findViewById(R.id.txt_button_apply);
        applyButton.setSpacing(5.0F);
        applyButton.setText(getString(R.string.button_apply));
        applyButton.setOnClickListener(this);

        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.txt_button_cancel);
        cancelButton.setSpacing(5.0F);
        cancelButton.setText(getString(R.string.button_close));
        cancelButton.setOnClickListener(this);

        featureList = (ListView) findViewById(R.id.list_filter);
        // features has not been set yet at this point, so rows are supplied later through
        // adapter.updateItems once the feature response is handled.
        adapter = new StoreFeatureAdapter(this, getFeatures(), selectedCodes);
        featureList.setAdapter(adapter);
        featureList.setOnItemClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Apply starts disabled and is only turned on by updateApplyButton after the adapter
        // reports a selection.
        applyButton.setEnabled(false);


        // Listeners are registered before the request is sent so the completed operation can reach
        // eventNotify; onDestroy removes them again.
        registerListeners();

        // Sends the request with a fixed location code; the spinner stays visible until
        // eventNotify sees operation 12 come back.
        requestFeatures("KW");
    }

    /**
     * Keeps Apply in step with the adapter: it is enabled exactly when hasSelection() is true.
     */
    private void updateApplyButton() {
        if (adapter.hasSelection()) {
            applyButton.setEnabled(true);
        } else {
            applyButton.setEnabled(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        featureList.setVisibility(View.GONE);
    }

    /**
     * Posts its view changes with runOnUiThread so it works when called from eventNotify on any
     * thread, whereas showLoading is only called from onCreate on the UI thread.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                featureList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestFeatures(String location) {
        showLoading();

        LocationStore.getInstance().getCachedStores();
        // 12: store features request
        Operation operation = new Operation(12,
                new Object[]{location});
        WebServices.getInstance().sendRequest(operation);

    }

    public ArrayList<StoreFeature> getFeatures() {
        return features;
    }

    /**
     * Rebuilds features from the response array in its order. Example: saved codes [DT, WF] and
     * returned features DT, LB give DT selected and LB unselected. This runs on the caller's
     * thread; only the adapter update is posted to the UI thread.
     */
    public void setFeatures(Feature[] featureArray) {
        features = new ArrayList<StoreFeature>();
        selectedCodes = SessionInfo.getSelectedCodes();
        for (Feature feature : featureArray) {
            boolean selected = false;
            if (selectedCodes.contains(feature.getCode())) {
                selected = true;
            }
            features.add(createFeatureItem(feature, selected));
        }
    }

    /**
     * Known codes get a bundled icon and a localized name; any other code keeps the
     * server-supplied name and the default icon. VS keeps the default icon but still gets a
     * localized name. Example: code WA yields the Wi-Fi access icon and the filter_wi_fi_access
     * text.
     */
    private StoreFeature createFeatureItem(Feature feature, boolean selected) {
        int drawable = R.drawable.stores_filter_item_default_icon;
        String name = feature.getName();
        String code = feature.getCode();
        Resources r = getResources();

        switch (code) {
            case "DT":
                drawable = R.drawable.stores_filter_item_drive_through_icon;
                name = r.getString(R.string.filter_drive_through);
                break;
            case "WA":
                drawable = R.drawable.stores_filter_item_wi_fi_access_icon;
                name = r.getString(R.string.filter_wi_fi_access);
                break;
            case "LB":
                drawable = R.drawable.stores_filter_item_liquor_sold_icon;
                name = r.getString(R.string.filter_liquor_sold);
                break;
            case "CL":
                drawable = R.drawable.stores_filter_item_clover_icon;
                name = r.getString(R.string.filter_clover);
                break;
            case "EM":
                drawable = R.drawable.stores_filter_item_evening_icon;
                name = r.getString(R.string.filter_evening);
                break;
            case "DR":
                drawable = R.drawable.stores_filter_item_dine_in_icon;
                name = r.getString(R.string.filter_dine_in);
                break;
            case "WF":
                drawable = R.drawable.stores_filter_item_wi_fi_icon;
                name = r.getString(R.string.filter_wi_fi);
                break;
            case "VS":
                drawable = R.drawable.stores_filter_item_default_icon;
                name = r.getString(R.string.filter_vending_service);
        }

        return new StoreFeature(code, name, drawable, selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_button_cancel:
                // Close leaves the saved filter codes untouched and posts event 9 only when
                // SessionInfo holds a saved time above zero.
                if (SessionInfo.getSavedTime() > 0) {
                    StarbucksApplication.postEvent(9, 9, null);
                }
                finish();
                break;
            case R.id.txt_button_apply:
                ArrayList<String> codes = adapter.getSelectedCodes();
                // Apply always stores the adapter's current selection in SessionInfo and posts
                // event 9, whether or not the selection changed.
                SessionInfo.setSelectedCodes(codes);

                StarbucksApplication.postEvent(9, 9, null);

                finish();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row, redraws the list so its new state is shown, then re-checks
        // whether Apply may be enabled.
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        updateApplyButton();
    }

    @Override
    public int eventNotify(int eventCode, Object object) {
        // Returns 3 unless event 19 arrives, which returns 2; events 19, 1000 and 1001 all close
        // the screen.
        int retVal = 3;
        Operation operation;
        switch (eventCode) {
            case 0:
                operation = (Operation) object;
                // Only operation 12 is handled here. The spinner is hidden on both success and
                // error, and on error dialog 17 shows the operation's error title and message.
                if (operation.operationType == 12) {
                    hideLoading();

                    if (operation.getErrorCode() == 0) {
                        GetStoreFeaturesResponse response = (GetStoreFeaturesResponse) ResponseUtil
                                .getResponse(operation);
                        setFeatures(response.getFeatures());

                        // The adapter update is posted to the UI thread and passes the codes
                        // loaded by setFeatures, so the rows open with the saved selection.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.updateItems(getFeatures(), selectedCodes);
                                updateApplyButton();
                            }
                        });

                    } else {
                        int[] buttonsArr = {R.string.dialog_ok};
                        AppHelper.showDialog(this, operation.getErrorTitle(),
                                operation.getError(), buttonsArr,
                                17, true);
                    }
                }
                break;
            case 19:
                retVal = 2;
                finish();
                break;
            case 1000:
            case 1001:
                finish();
                break;
            default:
                break;
        }


        return retVal;
    }

    /**
     * Subscribes to event-bus channels 1 and 2 with the value 1000; unregisterListeners removes
     * this observer from both and is called from onDestroy.
     */
    public void registerListeners() {
        EventBus.getInstance().getOrCreate(1)
                .addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2)
                .addObserver(this, 1000);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }
}
