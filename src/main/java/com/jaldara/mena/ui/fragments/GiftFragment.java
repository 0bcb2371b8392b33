/*
 * Shows the authenticated gift screen, where card designs are browsed by category in a ViewPager
 * inside HomeActivity. The fragment subscribes to event bus channel 1 for its whole life and sends
 * the category request once its view exists. eventNotify handles the response and builds one
 * CardsListFragment page per category. It also logs results from request code 202 and records a
 * screen view for analytics.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.CardCategory;
import com.jaldara.mena.response.bean.CardDesignCategoryResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.CardsListFragment;
import com.jaldara.mena.ui.HomeActivity;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CountryCache;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.ImageLoader;

public class GiftFragment extends Fragment implements View.OnClickListener, EventHandler, ImageLoader.ImageLoadListener {

    private View rootView;
    private HomeActivity homeActivity;
    private ViewPager cardsPager;
    private CardDesignCategoryResponse categoryResponse;
    private final String logTag = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registerListeners();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the same layout as the card art chooser. Only the pager is looked up, and it stays
        // hidden until categories arrive.
        rootView = inflater.inflate(R.layout.fragment_card_art_chooser, container, false);
        initViews();
        Application application = getActivity().getApplication();
        Tracker tracker = ((StarbucksApplication) application).getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName("GiftAuthenticatedView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        homeActivity.setToolbarMode(503);
        // Sent here rather than in onCreate so that cardsPager already exists when populateCards
        // runs.
        requestCardDesigns();

    }

    private void requestCardDesigns() {

        homeActivity.showProgress(getResources().getString(R.string.prompt_please_wait));
        Object[] data = new Object[1];
        data[0] = CountryCache.getCountryCode();

        Operation operation = new Operation(OperationType.GET_CARD_DESIGN_CATEGORIES, data);
        WebServices.getInstance().sendGetRequest(operation);

    }

    private void initViews() {
        cardsPager = (ViewPager) rootView.findViewById(R.id.card_category_viewpager);
        cardsPager.setVisibility(View.GONE); // We'll show it when we have data
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // The cast limits this fragment to HomeActivity; any other host logs an error and the
            // exception is rethrown.
            homeActivity = (HomeActivity) activity;
        } catch (ClassCastException ex) {
            AppLogger.error(getClass().getSimpleName(), "ShowDialog interface needs to be " + "    implemented by Activity.");
            throw ex;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared here, so any later use of homeActivity assumes the fragment is still attached.
        homeActivity = null;
    }

    public void registerListeners() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
    }

    @Override
    public int eventNotify(int eventType, Object notificationData) {

        // Hides the progress for every event, whatever its type, before dispatching.
        homeActivity.hideProgress();
        int result = 3;
        switch (eventType) {
            case 0:
                handleCardDesignResponse(notificationData);
                break;
        }
        // Always returns 3, including after a handled response.
        return result;
    }

    private void handleCardDesignResponse(Object data) {
        Operation operation = (Operation) data;
        // Ignores responses from other operation types arriving under the same event.
        if (operation.getOperationType() == OperationType.GET_CARD_DESIGN_CATEGORIES) {

            if (operation.getErrorCode() == 0) {

                categoryResponse = (CardDesignCategoryResponse) ResponseUtil.getResponse(operation);
                homeActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        populateCards();
                    }

                });

            } else {

                int buttonCaptions[] = {R.string.btn_ok};
                // The dialog carries id 7, but this fragment has no handler for it, so the screen
                // stays open.
                AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(), buttonCaptions,
                        7, true);

            }

        }
    }

    private void populateCards() {

        CardCategory[] cardCategories = categoryResponse.getDesignCategories();
        // With no categories in the response, the pager stays hidden and no adapter is set.
        if (cardCategories != null) {
            cardsPager.setVisibility(View.VISIBLE);
            // The limit equals the category count, so every category page stays created.
            cardsPager.setOffscreenPageLimit(cardCategories.length);
            cardsPager.setAdapter(new GiftCardPagerAdapter(homeActivity.getSupportFragmentManager()));
        }
    }

    class GiftCardPagerAdapter extends FragmentPagerAdapter {

        public GiftCardPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is built from the category at its position; the third argument is 40 here,
            // where the chooser passes 60.
            return new CardsListFragment(categoryResponse.getDesignCategories()[position], position,
                    40);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return categoryResponse.getDesignCategories()[position].getName();
        }

        @Override
        public int getCount() {

            return categoryResponse.getDesignCategories().length;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 202 is examined, and results 1001, 1002 and 1003 are just logged; any
        // other code reaches super without a log.
        if (requestCode == 202) {
            if (resultCode == 1001) {
                // Valid result from payment
                AppLogger.debug(logTag, "ActivityResult PAYMENT SUCCESS");
            } else if (resultCode == 1002) {
                AppLogger.debug(logTag, "ActivityResult PAYMENT FAILED");
            } else if (resultCode == 1003) {
                AppLogger.debug(logTag, "ActivityResult PAYMENT CANCELLED");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFailed() {
    }
}
