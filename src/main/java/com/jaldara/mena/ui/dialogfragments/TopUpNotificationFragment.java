/*
 * Lets the user pick a low-balance alert amount from a list the server provides, then saves that
 * amount to the server. Creating the view shows progress, subscribes to the event bus and sends a
 * customer request. The customer reply stores card details and sends a denomination request. The
 * denomination reply is passed to TopUpHandler, which fills the amount component on the thread
 * that created the handler. Choosing an amount enables submit, and submitting sends a
 * minimum-balance request whose reply updates the stored limit and shows a confirmation.
 * denominationResponse, selectedIndex and activity are shared state across these callbacks.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.CardMinimumBalanceRequest;
import com.jaldara.mena.request.bean.DenominationRequest;
import com.jaldara.mena.response.bean.DenominationResponse;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.SBCashAmountLimitComponent;

import java.lang.ref.WeakReference;
import java.util.List;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LoadingView;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.UserProfileDao;

/**
 * Acts as its own click listener, event bus observer and amount-selection listener, so all three
 * callback paths come back into this one object.
 */
public class TopUpNotificationFragment extends BaseDialogFragment implements View.OnClickListener, EventHandler, SBCashAmountLimitComponent.OnAmountCheckedListener{
    public boolean loading = false;

    /**
     * Each call to newInstance overwrites this static field, and onDestroy sets it back to null.
     */
    private static TopUpNotificationFragment instance = null;
    private Message message;
    private Handler handler;

    private View rootView;
    private TextView titleView;
    private CustomButton submitButton, cancelButton;
    private SBCashAmountLimitComponent amountComponent;

    private Activity activity;

    private String currencyCode;
    /**
     * Holds -1 while nothing is chosen; submit stays disabled as long as it is -1.
     */
    private int selectedIndex=-1;
    /**
     * Stays null until a denomination request succeeds; updateAmountOptions and getSelectedAmount
     * read it without a null check, so they must run after that reply.
     */
    DenominationResponse denominationResponse = null;

    public static TopUpNotificationFragment newInstance(boolean isDialog) {
        instance = new TopUpNotificationFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", isDialog);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_top_up_notification, parent, false);



        titleView = (TextView) rootView.findViewById(R.id.title_text);
        titleView.setText(getString(R.string.low_balance_alert_title));

        cancelButton = (CustomButton) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        submitButton = (CustomButton) rootView.findViewById(R.id.btn_submit);
        submitButton.setText(getString(R.string.button_continue));
        // Disabled until onAmountSelected reports an index other than -1.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        amountComponent = (SBCashAmountLimitComponent) rootView.findViewById(R.id.amount_component);
        amountComponent.setISBAmountCheckChangeListener(this);

        // Built before any request goes out, because the error paths and eventNotify post work to
        // it.
        handler = new TopUpHandler(this);

        currencyCode = CountryCache.getCurrency();

        // Subscribing before the request is sent lets its reply reach eventNotify.
        registerEvents();
        showProgress();
        // Begins the chain: customer reply, then denominations, then the amount list.
        AppUtils.sendCustomerRequest();

        return rootView;
    }

    private void requestDenominations(){

        DenominationRequest denominationRequest = new DenominationRequest();
        denominationRequest.setCountryCode(CountryCache.getCountryCode());
        denominationRequest.setCategoryId(3);
        Operation operation = new Operation(OperationType.GET_DENOMINATION, new Object[]{denominationRequest});
        WebServices webServices = WebServices.getInstance();
        webServices.sendGetRequest(operation);
    }

    private void handleDenominationResponse(Operation operation) {
        final int STATUS_SUCCESS = 0;

        // A success stores the reply and passes it to the handler; a failure hides progress, waits
        // 500 ms, closes this dialog and shows the server's error.
        if (operation.getErrorCode() == STATUS_SUCCESS) {
            denominationResponse = (DenominationResponse) ResponseUtil.getResponse(operation);

            sendMessageToHandler();
        }
        else {
            // show error
            hideProgress();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    dismissSelf();
                    int[] buttonKeys = {R.string.ok_button_caption};
                    AppHelper.showDialog(StarbucksApplication.appContext,
                            operation.getErrorTitle(),
                            operation.getError(),
                            buttonKeys,
                            7, true, true);
                }
            }, 500L);
        }

    }
    private void sendMessageToHandler() {
        // The value 0 in what matches the only case TopUpHandler acts on.
        message = Message.obtain(handler, 0);
        message.what = 0;
        message.sendToTarget();
    }

    private void updateAmountOptions() {
        if(amountComponent != null) {

            // An empty or null list returns early, with no amounts to choose; progress is hidden
            // first.
            List<Integer> options = denominationResponse.getOther();

            // An empty or missing list leaves the component without amounts and submit still
            // disabled.
            if (options == null || options.size() == 0) {
                hideProgress();
                return;
            }

            String[] amounts = new String[options.size()];
            String currentLanguageString = LocaleHelper.getCurrentLocale();
            for (int index = 0; index < options.size(); index++) {

                // Under the "ar-KW" locale the amount comes before the currency code, so 10 gives
                // "10 " plus the code; every other locale gives the code, a space, then "10".
                if ("ar-KW".equals(currentLanguageString)) {
                    amounts[index] = Integer.toString(options.get(index)) +" "+ currencyCode;
                } else {
                    amounts[index] = currencyCode +" "+ Integer.toString(options.get(index));
                }
            }

            // This is a static flag on the component class, not on this one instance; it is true
            // only when the stored minimum limit is 0.
            if(LoyaltyCardDao.getCashBalanceMinimumLimit() ==0) {
                SBCashAmountLimitComponent.enabled = true;
            }else {
                SBCashAmountLimitComponent.enabled = false;
            }
            amountComponent.setAmounts(amounts);
            amountComponent.invalidate();
            amountComponent.requestLayout();
        }
        // Also runs when amountComponent is null, so progress is hidden either way.
        hideProgress();
    }

    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        // Kept so the handler and the dismiss event can check whether the fragment is still
        // attached; onDetach clears it.
        activity = a;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;

    }

    private void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast requires the host activity to implement LoadingView, or it throws
            // ClassCastException.
            LoadingView loadingView = (LoadingView) activity;
            loadingView.show(getResources().getString(R.string.progress_please_wait));
        }
    }

    private void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LoadingView loadingView = (LoadingView) activity;
            loadingView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerEvents in onCreateView, so the bus stops calling back after destruction.
        unregisterEvents();
        instance = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissSelf();
                break;

            case R.id.btn_submit:

                submitTopUp();
                break;

        }

    }

    @Override
    public void onAmountSelected(int index) {
        selectedIndex = index;
        if (selectedIndex == -1) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Turns selectedIndex into an amount. With options [10, 20, 50], index 1 gives 20 and index 3
     * (equal to the size) gives 0, which handleTopUpResponse treats as turning the alert off. An
     * empty list also gives 0. Other indexes must lie in 0 to size-1.
     */
    private int getSelectedAmount() {
        List<Integer> options = denominationResponse.getOther();
        if (options == null || options.size() == 0) {
            return 0;
        }
        if(selectedIndex == options.size()){
            return 0;
        }else {
            return options.get(selectedIndex);
        }
    }

    private void submitTopUp() {

            showProgress();
            LoginClientResponse loginResponse = UserProfileDao.getUserProfile();
            if (loginResponse == null)
                return;

            // An amount of 0 is sent as the limit like any other value.
            int amount = getSelectedAmount();
            CardMinimumBalanceRequest request = new CardMinimumBalanceRequest();



            // Only the email is passed through Encryptor; the names are sent as they are.
            request.setEmailAddress(Encryptor.getInstance().encrypt(loginResponse.getEmailAddress().getBytes()));
            request.setFirstName(loginResponse.getFirstName());
            request.setLastName(loginResponse.getLastName());
            request.setMinimumBalanceLimit(amount);

            Operation operation = new Operation(OperationType.SET_MINIMUM_BALANCE,
                    new Object[]{request});
            WebServices webServices = WebServices.getInstance();
            webServices.sendRequest(operation);
    }

    private void handleTopUpResponse(Operation operation) {

        hideProgress();
        if(operation.getErrorCode() == 0) {
            // getSelectedAmount is worked out again from selectedIndex, so the stored limit and
            // the message shown both follow the current selection.
            LoyaltyCardDao.updateCashBalanceMinimumLimit(getSelectedAmount());
            int[] buttonKeys = {R.string.ok_button_caption};

            // A nonzero amount shows the "alert set" message; 0 shows the "alert off" message.
            if(getSelectedAmount() != 0) {
                AppHelper.showDialog(StarbucksApplication.appContext,
                        StarbucksApplication.appContext.getString(R.string.low_balance_alert_saved_title),
                        StarbucksApplication.appContext.getString(R.string.low_balance_alert_set_message),
                        buttonKeys,
                        7, true, true);
            } else {

                AppHelper.showDialog(StarbucksApplication.appContext,
                        StarbucksApplication.appContext.getString(R.string.low_balance_alert_saved_title),
                        StarbucksApplication.appContext.getString(R.string.low_balance_alert_off_message),
                        buttonKeys,
                        7, true, true);
            }

        } else {
            // show error
            int[] buttonKeys = {R.string.ok_button_caption};
            // This error dialog uses the attached activity, whereas the other dialogs here use the
            // application context.
            AppHelper.showDialog(activity,
                    operation.getErrorTitle(),
                    operation.getError(),
                    buttonKeys,
                    7, false, true);
        }
    }

    @Override
    public int eventNotify(int messageID, Object params) {
        // Returns 2 for messages this fragment acts on and 3 for all others.
        int eventStatus = 3;
        switch (messageID) {
            case 0:
                final Operation operation = (Operation) params;
                if (operation == null)
                    break;
                // Routes each finished operation to its handler by type: customer, denominations
                // or minimum balance.
                switch (operation.operationType) {
                    case OperationType.GET_DENOMINATION:
                        eventStatus = 2;
                        handleDenominationResponse(operation);
                        break;

                    case OperationType.USER:
                        eventStatus = 2;
                        handleCustomerResponse(operation);
                        break;

                    case OperationType.SET_MINIMUM_BALANCE:
                        eventStatus = 2;
                        handleTopUpResponse(operation);
                        break;

                }
                break;

            case 19:
                eventStatus = 2;

                // Posted to the handler, and it dismisses only while the activity is present and
                // not finishing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(activity != null && !activity.isFinishing()) {
                            dismissSelf();
                        }
                    }
                });
                break;

            case 1000:
                eventStatus = 2;
                // A null payload returns 3 at once, even though eventStatus was already set to 2.
                if (params == null)
                    return 3;

                int errorType = (Integer) params;
                switch (errorType) {
                    // Error type 7 hides progress and closes this dialog; other error types change
                    // nothing here beyond the return value.
                    case 7:
                        hideProgress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissSelf();
                            }
                        });
                        break;

                }
                break;
        }

        return eventStatus;
    }

    private void handleCustomerResponse(Operation operation) {
        final int STATUS_SUCCESS = 0;
        if (operation.getErrorCode() == STATUS_SUCCESS) {

            GetCustomerAPIResponse customer = (GetCustomerAPIResponse) ResponseUtil.getResponse(operation);
            // A missing customer or missing card details skips the store step, but denominations
            // are still requested.
            if (customer != null) {

                // store card detail
                GetCardDetailClient cardDetail = customer.getCardDetails();
                if (cardDetail != null)
                    LoyaltyCardDao.insertLoyaltyCard(cardDetail);
            }
            requestDenominations();


        } else {
            // show error
            hideProgress();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    dismissSelf();
                    int[] buttonKeys = {R.string.ok_button_caption};
                    AppHelper.showDialog(StarbucksApplication.appContext,
                            operation.getErrorTitle(),
                            operation.getError(),
                            buttonKeys,
                            7, true, true);
                }
            }, 500L);
        }
    }

    public void registerEvents() {
        // Subscribes to bus channels 1 and 2; unregisterEvents removes the same two.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 500);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 500);
    }

    public void unregisterEvents() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }
    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment from
     * being garbage-collected.
     */
    static class TopUpHandler extends Handler {

        private final WeakReference<TopUpNotificationFragment> fragmentRef;

        public TopUpHandler(TopUpNotificationFragment fragment) {
            fragmentRef = new WeakReference<TopUpNotificationFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopUpNotificationFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 0:
                    // Skips the update once the fragment has been collected or detached, since
                    // updateAmountOptions touches views and progress.
                    if (fragment == null || fragment.activity == null)
                        return;
                    fragment.updateAmountOptions();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Hides progress before the view goes away, so the loading view is not left showing after
        // the dialog closes.
        hideProgress();
        super.onDestroyView();
    }
}
