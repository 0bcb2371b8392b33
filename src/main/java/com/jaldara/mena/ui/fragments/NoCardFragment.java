/*
 * Backs the screen shown when the user has no card, which offers two ways to get one: asking the
 * hosting HomeActivity to start an add-card transfer, or opening a card art chooser and then a
 * reload screen for the chosen design. Results come back through onActivityResult and through
 * EventBus callbacks in eventNotify, where event 0 carries a finished Operation and event 20
 * returns to fragment 0. Channel 1 is observed from onResume to onPause; channel 14 is joined only
 * for the chooser path. On resume, a set of boolean flags decides whether to show progress and
 * send a USER request, whose reply saves the customer profile and card and refreshes the home
 * screen.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.CardArtChooserActivity;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.ReloadActivity;
import com.jaldara.mena.ui.components.CustomTextView;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.DeviceInfo;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LoyaltyCardDao;
import app.util.NewCardState;
import app.util.UserProfileDao;

public class NoCardFragment extends Fragment implements View.OnClickListener,
        EventHandler {
    private View rootView;
    /**
     * Static, so every instance of this fragment shares it; onAttach sets it and onDetach clears
     * it, and several methods check it for null before use.
     */
    private static HomeActivity homeActivity;
    /**
     * Set when the reload screen (request 202) returns 1001, then read and cleared once by
     * onResume to fetch the customer again.
     */
    private boolean paymentSucceeded = false;
    private final String tag = getClass().getSimpleName();
    /**
     * Comes from the constructor and suppresses only the next automatic customer request in
     * onResume, which then resets it.
     */
    private boolean skipResumeAction = false;
    /**
     * Set when the chooser (request 203) returns 1001; while it is true, onResume skips the
     * automatic customer request.
     */
    private boolean cardChosen = false;
    /**
     * Set whenever an error dialog is shown, so the next qualifying resume clears it instead of
     * sending another request.
     */
    private boolean errorShown = false;
    /**
     * Set when either action is tapped without network; the next qualifying resume clears it
     * rather than requesting customer info.
     */
    private boolean loginRequested = false;
    private String cardDesignId;
    /**
     * True after the add-card tap, false after the chooser or back tap; while true, successful
     * results skip homeActivity.onAction(1009).
     */
    private boolean isCreatingCard;
    /**
     * True from the chooser tap until the next event 0, and used with NewCardState.isNewCard to
     * decide whether that event dismisses progress.
     */
    private boolean awaitingNewCard = false;

    public NoCardFragment() {
    }

    public NoCardFragment(boolean skipResumeAction) {
        this.skipResumeAction = skipResumeAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterEvents();
        this.unregisterNewCardEvents();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_card, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
    }

    /**
     * Each lookup is null-checked, so only the views present in the inflated layout get this
     * fragment as their click listener.
     */
    private void bindClickListeners() {
        CustomTextView textView = (CustomTextView) rootView
                .findViewById(R.id.actionOpenPayment);
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        textView = (CustomTextView) rootView.findViewById(R.id.actionLogin);
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        RelativeLayout relativeLayout = (RelativeLayout) rootView
                .findViewById(R.id.toolbar_back_img);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is handled before the network check, so it works offline too.
        switch (v.getId()) {
            case R.id.toolbar_back_img:
                onBackClicked();
                isCreatingCard = false;
                return;
        }
        if (!StarbucksApplication.isNetworkAvailable()) {
            // network not available
            switch (v.getId()) {
                case R.id.actionLogin:
                case R.id.actionOpenPayment:
                    loginRequested = true;
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Both actions show the same alert 25 when offline, and loginRequested
                        // keeps the following resume from starting a request.
                        AppHelper.showAlert(activity, 25);
                    }
                    break;
            }
        } else {
            // network available
            switch (v.getId()) {
                case R.id.actionLogin:
                    // Open Card Art Chooser Screen
                    awaitingNewCard = true;
                    // Registering before launching the chooser means event 20 can reach this
                    // fragment while the chooser flow is running.
                    registerNewCardEvents();
                    openCardArtChooser();
                    isCreatingCard = false;
                    break;

                case R.id.actionOpenPayment:
                    requestCardCreation();
                    isCreatingCard = true;
            }
        }
    }

    private void registerNewCardEvents() {
        // Channel 14 is joined only after a login tap and left when event 20 arrives or the
        // fragment is destroyed.
        EventBus.getInstance().getOrCreate(14).addObserver(NoCardFragment.this, 1000);
    }

    private void unregisterNewCardEvents() {
        EventBus.getInstance().getOrCreate(14).removeObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.debug(tag, "nocardfrag on attach");
        try {
            // A host that is not a HomeActivity is logged and rethrown, so attaching fails instead
            // of leaving the field unset.
            homeActivity = (HomeActivity) activity;
        } catch (ClassCastException e) {
            AppLogger.error(this.getClass().getSimpleName(),
                    "ShowDialog interface needs to be     implemented by Activity.");
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeActivity = null;
    }

    private void requestCardCreation() {
        if (homeActivity != null) {
            homeActivity.startAddCardTransfer();
        }
    }

    @Override
    public void onDestroyView() {

        // Any exception, a null host included, is swallowed so the view teardown in
        // super.onDestroyView still runs.
        try {
            homeActivity.dismissProgress();
        } catch (Exception e) {

        }

        super.onDestroyView();

    }

    private void onBackClicked() {
        if (homeActivity != null) {
            homeActivity.showErrorDialog();
        }
    }

    public void registerEvents() {

        // Uses the same value 1000 as the channel 14 registration.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);

    }

    public void unregisterEvents() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
    }

    @Override
    public int eventNotify(int event, Object data) {
        AppLogger.debug(this.tag, "nocardfrag event notify eventType " + event);
        int returnValue = 3;

        switch (event) {
            case 0:
                handleOperationResult(data);
                // keep the activity state while a new card request is still pending
                if(!(awaitingNewCard && NewCardState.isNewCard) || !awaitingNewCard) {
                    homeActivity.dismissProgress();
                } 
                // Cleared after any event 0, so only the first result after a chooser tap can keep
                // progress up.
                awaitingNewCard = false;

                break;
            case 20:
                AppLogger.log(Log.DEBUG, "NoCardFragment NO_CARD_ADDED");
                // Leaves channel 14 before switching to fragment 0.
                this.unregisterNewCardEvents();
                homeActivity.showFragment(0, null);
                getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                }
                                            }
                );
                returnValue = 2;
                break;
        }
        return returnValue;
    }

    private void handleOperationResult(Object data) {
        // The event data is cast to Operation; types other than CREATE_NEW_CARD and USER fall
        // through with no action.
        Operation operation = (Operation) data;

        if (operation.getOperationType() == OperationType.CREATE_NEW_CARD) {

            // Cleared on both success and failure, before the dismiss check in eventNotify reads
            // it.
            NewCardState.isNewCard = false;
            if (operation.getErrorCode() == 0) {
                NewCardClientResponse newCardResponse = (NewCardClientResponse) ResponseUtil
                        .getResponse(operation);
                AppLogger.debug(tag, "Operation GET_CARD_DETAILS "
                        + " Operation.SUCCESS");

                // onAction(1009) is posted to the UI thread only on the chooser path; after the
                // add-card tap it is skipped, but the new-card response is still passed on and
                // home refreshed.
                if (homeActivity != null && !isCreatingCard) {
                    homeActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            homeActivity.onAction(1009);
                                                        } catch (Exception e) {
                                                            AppLogger.logException("NoCardFragment", "Exception:" + e.toString());
                                                        }
                                                    }
                                                }
                    );
                }
                homeActivity.onNewCardResponse(newCardResponse);
                homeActivity.refreshHomeFragment(true);

            } else {
                // Marks the error so the resume after the dialog does not send another request.
                // The dialog has a single OK button and the id 7.
                errorShown = true;
                int[] errorResources = new int[1];
                errorResources[0] = R.string.ok_button_caption;
                AppHelper.showDialog(getActivity(),
                        operation.getErrorTitle(), operation.getError(),
                        errorResources, 7,
                        true);

            }
        } else if (operation.getOperationType() == OperationType.USER) {
            // A successful USER result goes to processCustomerResponse; a failed one shows the
            // same one-button dialog as a failed card creation.
            if (operation.getErrorCode() == 0) {
                processCustomerResponse(operation);
            } else {
                errorShown = true;
                int[] errorResources = new int[1];
                errorResources[0] = R.string.ok_button_caption;
                AppHelper.showDialog(getActivity(),
                        operation.getErrorTitle(), operation.getError(),
                        errorResources, 7,
                        true);
            }
        }
    }

    private void openCardArtChooser() {
        // Request code 203 is matched in onActivityResult; because the activity starts it, this
        // fragment sees the result only if the host forwards it.
        Intent intent = new Intent(getActivity(), CardArtChooserActivity.class);
        intent.putExtra("noCardScreen", true);
        getActivity().startActivityForResult(intent, 203);
    }

    private void openReloadForCreate() {
        Intent intent = new Intent(getActivity(), ReloadActivity.class);
        intent.putExtra("create_card", true);
        // Passes the design id saved from the chooser result; request code 202 is matched in
        // onActivityResult.
        intent.putExtra("card_design_id", cardDesignId);
        getActivity().startActivityForResult(intent, 202);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202) {
            if (resultCode == 1001) {
                AppLogger.debug(tag, "ActivityResult PAYMENT SUCCESS");
                paymentSucceeded = true;
            } else {
                AppLogger.debug(tag, "ActivityResult PAYMENT FAILED");
            }
        } else if (requestCode == 203) {
            if (resultCode == 1001) {
                AppLogger.debug(tag, "ActivityResult CARD_CHOOSER SUCCESS");
                cardChosen = true;
                // On success the returned intent is expected to carry extras with card_design_id.
                cardDesignId = data.getExtras().getString(
                        "card_design_id");
                // A chosen design leads straight into the reload screen, with no return to this
                // fragment in between.
                openReloadForCreate();
            } else {
                AppLogger.debug(tag, "ActivityResult CARD_CHOOSER FAILED");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showProgressDialog() {
        homeActivity.showProgress(getResources().getString(R.string.progress_please_wait));
    }

    @Override
    public void onResume() {
        AppLogger.debug(tag, "nocardfrag on resume");
        // Channel 1 listens from onResume until onPause. Results that arrive while paused are not
        // delivered here.
        registerEvents();
        try {
            // Only acts when fragment 0 is current. Example: after a successful reload,
            // paymentSucceeded wins over every other flag and triggers progress plus a request;
            // otherwise loginRequested, then cardChosen, skipResumeAction and errorShown are
            // checked in that order, and the first one set stops the request. Any exception, a
            // null host included, is swallowed.
            if (homeActivity.getCurrentFragmentId() == 0) {
                homeActivity.setToolbarMode(516);
                if (paymentSucceeded) {
                    paymentSucceeded = false;
                    showProgressDialog();
                    requestCustomerInfo();
                } else {
                    if (!loginRequested) {
                        if (!cardChosen) {
                            if (!skipResumeAction) {
                                if (!errorShown) {
                                    AppLogger.debug(tag,
                                            "nocardfrag on resume showProgressDialog before");
                                    showProgressDialog();

                                    requestCustomerInfo();
                                } else {
                                    errorShown = false;
                                }
                            } else {
                                skipResumeAction = false;
                            }
                        }
                    } else {
                        loginRequested = false;
                    }
                }
            }
        } catch (Exception e) {
        }

        super.onResume();
    }


    private void requestCustomerInfo() {
        AppLogger.log(Log.DEBUG, "NoCardFragment callGetUser");
        // GetCustomer API
        GetCustomerAPIRequest getCustomerAPIRequest = new GetCustomerAPIRequest();
        // The reply comes back as an event 0 Operation of type USER and is routed through
        // handleOperationResult.
        getCustomerAPIRequest.setCountryCode(DeviceInfo.getCountryCode());
        Operation operation = new Operation(
                OperationType.USER,
                new Object[]{getCustomerAPIRequest});
        WebServices.getInstance().sendRequest(operation);
    }

    private void processCustomerResponse(Operation operation) {
        AppLogger.log(Log.DEBUG, "NoCardFragment processGetUser");
        // Rechecks the error code, so a failed result saves nothing even if called directly.
        if (operation.getErrorCode() == 0) {
            GetCustomerAPIResponse getCustomerAPIResponse = (GetCustomerAPIResponse) ResponseUtil
                    .getResponse(operation);
            if (getCustomerAPIResponse != null) {
                // The profile is saved even when the response has no card details; the card is
                // stored and home refreshed only when they are present.
                UserProfileDao.saveCustomerProfile(getCustomerAPIResponse);
                GetCardDetailClient getCardDetailClient = getCustomerAPIResponse
                        .getCardDetails();
                if (getCardDetailClient != null) {
                    LoyaltyCardDao.insertLoyaltyCard(getCardDetailClient);

                    if (homeActivity != null && !isCreatingCard) {
                        homeActivity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           try {
                                                               homeActivity.onAction(1009);
                                                           } catch (Exception e) {
                                                               AppLogger.logException("NoCardFragment", "Exception:" + e.toString());
                                                           }
                                                       }
                                                   }
                        );
                    }
                    homeActivity.refreshHomeFragment(true);

                }
            }
        }

    }

    @Override
    public void onPause() {
        AppLogger.debug(tag, "nocardfrag on onPause");
        // Pairs with the registration in onResume, so channel 1 callbacks stop while the fragment
        // is paused.
        unregisterEvents();
        super.onPause();
    }

    @Override
    public void onStart() {
        AppLogger.debug(tag, "nocardfrag on start");
        super.onStart();
    }
}
