/*
 * Builds the e-gift compose screen and drives it from card design choice through payment start. On
 * view creation it shows progress and requests denominations. A successful denomination result
 * fills the amount component and then requests payment options, which become a list of checkable
 * rows. The send button is enabled only when an amount, a payment option and a recipient email are
 * all set. Send opens a confirmation dialog activity whose answer comes back on the event bus and
 * starts either the CYBERSOURCE or the KNET request. Payment and card chooser results arrive
 * through onActivityResult, and a recorded success finishes the host activity on the next
 * onResume.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEntry;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.DenominationRequest;
import com.jaldara.mena.request.bean.PaymentInitData;
import com.jaldara.mena.request.bean.PaymentInitializeRequest;
import com.jaldara.mena.request.bean.PaymentOptionsRequest;
import com.jaldara.mena.request.bean.SendEGift;
import com.jaldara.mena.response.bean.CyberSourceInitResponse;
import com.jaldara.mena.response.bean.DenominationResponse;
import com.jaldara.mena.response.bean.KnetInitialize;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.bean.PaymentOption;
import com.jaldara.mena.response.bean.PaymentOptionClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.CardArtChooserActivity;
import com.jaldara.mena.ui.ComposeGiftActivity;
import com.jaldara.mena.ui.GiftAddNameMessage;
import com.jaldara.mena.ui.GiftSentActivity;
import com.jaldara.mena.ui.KnetPaymentScreen;
import com.jaldara.mena.ui.PasscodeConfirmationActivity;
import com.jaldara.mena.ui.components.CheckableLinearLayout;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.RecipientEditTextView;
import com.jaldara.mena.ui.components.SBAmountComponent;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.ImageLoader;
import app.util.LocaleHelper;
import app.util.UserProfileDao;

/**
 * Acts as listener for the amount component, clicks, touches, image loads and event bus
 * notifications, so most behaviour is reached through callbacks rather than direct calls.
 */
public class ComposeGiftFragment extends Fragment implements SBAmountComponent.AmountCheckListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, EventHandler, ImageLoader.ImageLoadListener, View.OnTouchListener{

    /**
     * Static, so it is shared by every instance of this fragment, and each onCreateView replaces
     * it; it carries the delayed runnables that open the payment pages.
     */
    private static Handler handler;

    /**
     * Assigned in onAttach, which runs before onCreate, so onCreate can already read the host
     * activity's intent extras through it.
     */
    private ComposeGiftActivity activity;

    private View rootView;

    private final String logTag   = getClass().getSimpleName();

    private CustomButton sendButton;
    private ImageView cardImageView;

    private SBAmountComponent amountComponent;
    /**
     * Stays null until a GET_DENOMINATION result succeeds; getPaymentAmount and
     * populateDenominations both read its initial amount list.
     */
    private DenominationResponse denominationResponse;
    private String currencyCode;

    //payment options
    private PaymentOption[] paymentOptions;

    /**
     * Rebuilt on every populatePaymentOptions call; a click on one row walks this list to uncheck
     * every other row, so only one option looks selected.
     */
    private ArrayList<CheckableLinearLayout> paymentOptionViews;

    /**
     * Read from the host intent in onCreate and replaced by the card chooser result; the id goes
     * into the confirmation dialog, the payment requests and analytics.
     */
    private String cardDesignId, cardDesignUrl;

    /**
     * Set by event 16 and read once in onResume, which clears it before deciding whether to send
     * the CYBERSOURCE request.
     */
    private boolean paymentReturned;
    /**
     * Sent to the card chooser and overwritten by its result.
     */
    private int cardCategoryIndex, cardIndex;

    /**
     * Holds the reference id or the KNET payment id from the last payment start, and is used as
     * the analytics transaction id.
     */
    private String transactionReferenceId;

    private RecipientEditTextView recipientEditText;
    private CustomEditText messageEditText;

    /**
     * Both start at -1, meaning nothing chosen yet; updateSendButtonState keeps send disabled
     * while either is still -1.
     */
    private int selectedPaymentId = -1;
    private int selectedAmountIndex = -1;

    /**
     * Set in onActivityResult on a payment success and acted on in onResume, so the finish and the
     * gift sent screen happen once the fragment is resumed.
     */
    private boolean paymentSucceeded = false;

    /**
     * Starts as an empty string, which keeps send disabled, and is replaced by the address screen
     * result; the address is encrypted before sending, while the message is sent as is.
     */
    private String giftEmailAddress = "";
    private String giftMessage = "";

    /**
     * True from the confirmation dialog's answer until onResume handles a returned event, so that
     * a return with no pending payment sends nothing.
     */
    private boolean paymentInProgress = false;
    private int selectedPaymentAction = -1;
    /**
     * Compared case-insensitively with "CYBERSOURCE" and "KNET"; while it is still empty, neither
     * payment path matches.
     */
    private String selectedPaymentIdentifier = "";
    /**
     * Non-null only when the address screen returned a contact rather than a typed address; its
     * fields are sent back to that screen the next time it opens.
     */
    private RecipientEntry selectedRecipient;
    /**
     * Copied from the KNET initialize response when the KNET screen opens.
     */
    private String knetPaymentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the intent has no extras, the first getString throws, the catch swallows it, and the
        // fields keep their defaults: a null design id and URL and indices of 0, not -1.
        Bundle extras = activity.getIntent().getExtras();

        try {
            cardDesignId = extras.getString("card_design_id");
            cardDesignUrl = extras.getString("card_design_url");

            cardCategoryIndex = extras.getInt("cardCategoryIndex", -1);
            cardIndex = extras.getInt("cardIndex", -1);

        } catch (Exception e) {
        }

        // Registration happens in onCreate and removal in onDestroy, so events are received for
        // the whole fragment lifetime, including while its view is hidden.
        registerEventListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.compose_gift_fragment_layout, container, false);

        // initViews must run first, because populateDenominations skips filling the amounts if
        // amountComponent is still null.
        initViews();
        requestDenominations();

        // A new Handler is made each time the view is created; the payment results use it to post
        // their delayed runnables.
        handler = new Handler();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        activity = (ComposeGiftActivity)getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterEventListeners();
        // A payment page still waiting for its delay is not opened for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // Clears any progress left over from a screen that was just closed, before acting on the
        // returned state.
        activity.dismissProgress();

        // The flag is cleared first so that a later resume does not finish the activity again; the
        // gift sent screen is started with a new task flag because its intent is built on the
        // application context.
        if (paymentSucceeded) {
            paymentSucceeded = false;
            activity.setResult(1001);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    Intent in = new Intent(StarbucksApplication.appContext, GiftSentActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            });
        }
        
        super.onResume();

        // A returned event with a chosen amount, the CYBERSOURCE option and a pending payment
        // sends the CYBERSOURCE request here. This is how the passcode path started in eventNotify
        // continues; both branches clear the pending flag.
        if (paymentReturned) {
            paymentReturned = false;

            if ( selectedAmountIndex != -1 && selectedPaymentIdentifier.equalsIgnoreCase("CYBERSOURCE") &&
                    paymentInProgress ) {
                paymentInProgress = false;
                sendCyberSourcePayment();
            } else {
                paymentInProgress = false;
            }
        }

    }

    private void initViews() {

        //read currency code
        currencyCode = CountryCache.getCurrencyCode();

        amountComponent = (SBAmountComponent)rootView.findViewById(R.id.sb_amount);
        amountComponent.setISBAmountCheckChangeListener(this);

        sendButton = (CustomButton) rootView.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        cardImageView = (ImageView) rootView.findViewById(R.id.selected_card_image);
        cardImageView.setOnClickListener(this);

        Button changeCardButton = (Button) rootView.findViewById(R.id.change_card_btn);
        changeCardButton.setOnClickListener(this);

        // Focus goes to this layout and later to the change card button, so the recipient and
        // message fields do not start out focused.
        RelativeLayout focusLayout = (RelativeLayout) rootView.findViewById(R.id.focusLayout);
        focusLayout.setFocusable(true);
        focusLayout.requestFocus();

        recipientEditText = (RecipientEditTextView) rootView.findViewById(R.id.et_recipient);
        // Touching the recipient field opens the address screen instead of editing in place;
        // onTouch returns false, so the field still gets the event.
        recipientEditText.setOnTouchListener(this);
        recipientEditText.setFocusable(true);
        recipientEditText.setTokenizer(new Rfc822Tokenizer());
        // An anonymous subclass of the chips adapter set to email queries, used for the recipient
        // suggestions.
        BaseRecipientAdapter adapter = new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_EMAIL, activity){};
        recipientEditText.setAdapter(adapter);

        messageEditText = (CustomEditText) rootView.findViewById(R.id.et_message);
        messageEditText.setOnTouchListener(this);

        // The card image is loaded only for a non-empty URL; otherwise the view keeps whatever the
        // layout gave it.
        if (cardDesignUrl != null && !cardDesignUrl.isEmpty()) {
            ImageLoader.loadImage(activity.getBaseContext(), cardDesignUrl, R.drawable.mobile_app_card_placeholder_large, cardImageView, this);
        }

        changeCardButton.requestFocus();

    }

    private void requestDenominations() {

        // This progress stays up across both the denomination request and the payment options
        // request; each failure or empty branch further on dismisses it.
        activity.showProgress(getString(R.string.SHOW_PROGRESS_MSG));

        // requesting for Denominations
        DenominationRequest denominationRequest = new DenominationRequest();
        denominationRequest.setCountryCode(DeviceInfo.getCountryCode());
        denominationRequest.setCategoryId(2);
        Operation operation = new Operation(OperationType.GET_DENOMINATION, new Object[] { denominationRequest });

        WebServices.getInstance().sendGetRequest(operation);
    }

    @Override
    public int eventNotify(int eventID, Object data) {

        // Event ids not listed below return 3; a handled operation result returns 2.
        int returnVal = 3;

        switch (eventID) {

        case 0:
            // network operation finished
            returnVal = 2;
            handleOperationResult(data);
            break;

        case 16:

            returnVal = 1;
            // Only records the return; onResume decides whether it leads to a CYBERSOURCE request.
            paymentReturned = true;
            break;

        case 19:
            returnVal = 2;
            activity.finish();
            break;

        case 1000:
            returnVal = 2;
            break;

        // The confirmation dialog's answer arrives here. A null value, or any dialog type other
        // than 14 (the type sent by the send button), falls through to finishing the host
        // activity.
        case 1001:

            returnVal = 1;

            if (data != null) {

                int dialogType = (Integer) data;

                // paymentInProgress flag is used for sending the correct web request to server
                // when the user finally returns from this test activity
                paymentInProgress = true;

                // For CYBERSOURCE with secure card data, the passcode screen is started and the
                // request is sent later from onResume; without it, the request is sent at once.
                // KNET always sends at once, and any other identifier sends nothing.
                if (dialogType == 14) {

                    if (selectedPaymentIdentifier.equalsIgnoreCase("CYBERSOURCE")) {
                        if(CardDataStore.isSecure()) {
                            Intent passcodeConfirmationIntent = new Intent(activity, PasscodeConfirmationActivity.class);
                            passcodeConfirmationIntent.putExtra("VERIFY_ACCOUNT_PASSWORD", true);
                            startActivity(passcodeConfirmationIntent);
                        } else {
                            sendCyberSourcePayment();
                        }
                    } else if (selectedPaymentIdentifier.equalsIgnoreCase("KNET")) {
                        sendKnetPayment();
                    }

                    // Returning here skips the activity.finish that ends the other cases.
                    return returnVal;
                }
            }

            activity.finish();
            break;

        default:
            break;
        }

        return returnVal;
    }

    public void registerEventListeners() {
        // The same three channels must be removed in unregisterEventListeners, or this fragment
        // stays an observer after it is destroyed.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(13).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 1000);
    }

    public void unregisterEventListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(13).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }

    @Override
    public void onAmountChecked(int index) {   // index >= 0
        selectedAmountIndex = index;

        updateSendButtonState();
    }


     @Override
     public void onLoaded() {
     }

     @Override
     public void onFailed() {
     }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.change_card_btn:
        case R.id.selected_card_image:
            openCardChooser();
            break;

        case R.id.send_btn:  // send
            // The dialog gets type 14 so that its answer routes to the payment branch of
            // eventNotify; getPaymentAmount is safe here because send is enabled only once an
            // amount index is set.
            Intent dialogBackgroundIntent = new Intent(activity, DialogBackgroundActivity.class);
            dialogBackgroundIntent.putExtra("dialog_type", 14);
            dialogBackgroundIntent.putExtra("card_design_id", cardDesignId);

            dialogBackgroundIntent.putExtra("amount", getPaymentAmount());
            startActivity(dialogBackgroundIntent);
            break;

        case R.id.payment_option:

            CheckableLinearLayout pView = (CheckableLinearLayout)view;

            // Clicking the row that is already checked changes nothing and leaves the current
            // selection in place.
            if(pView.isChecked()){
                pView.setChecked(true);
                return; // already selected
            }

            for(CheckableLinearLayout pItem : paymentOptionViews){
                pItem.setChecked(false);
            }

            pView.setChecked(true);

            // The tag is the PaymentOption attached in populatePaymentOptions, so id, action and
            // identifier always come from the option shown in this row.
            PaymentOption paymentOption = (PaymentOption) view.getTag();
            selectedPaymentId = paymentOption.getId();
            selectedPaymentAction = paymentOption.getAction();
            selectedPaymentIdentifier = paymentOption.getIdentifier();

            updateSendButtonState();
            break;

        default:
            break;
        }
    }

    private void openCardChooser() {

        Intent cardSelectionIntent = new Intent(activity, CardArtChooserActivity.class);
        // The chooser is started with request code 203, whose result replaces the design id, URL
        // and indices in onActivityResult.
        cardSelectionIntent.putExtra("ACTIVITY_TITLE", R.string.choose_card_art_title);
        cardSelectionIntent.putExtra("cardCategoryIndex", cardCategoryIndex);
        cardSelectionIntent.putExtra("cardIndex", cardIndex);
        startActivityForResult(cardSelectionIntent, 203);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_recipient:
            case R.id.et_message:
                // Acts only on ACTION_UP, so one tap opens the address screen once instead of on
                // every touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openGiftAddressScreen();
                }
                break;

            default:
                break;
        }

        return false;
    }

    private void updateSendButtonState() {

        // Example: amount index 1, payment id 3 and an empty email leaves send disabled; once an
        // address comes back from the address screen, the same state enables it.
        if (selectedAmountIndex == -1 || selectedPaymentId == -1 || giftEmailAddress.isEmpty()) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    private void sendCyberSourcePayment() {
        // Builds the CYBERSOURCE request from the selected option id, the chosen amount and the
        // two emails, each encrypted from the platform default byte encoding of the string. Unlike
        // the KNET request, it also sets the device IP address. The answer comes back as
        // INITIALIZE_PAYMENT_CYBERSOURCE in handleOperationResult.
        activity.showProgress(getResources().getString(R.string.SHOW_PROGRESS_MSG));

        PaymentInitializeRequest sendRequest = new PaymentInitializeRequest();
        PaymentInitData paymentInitData = new PaymentInitData();
        SendEGift sendEGift = new SendEGift();

        paymentInitData.setCurrencyCode(CountryCache.getCurrencyCode());
        paymentInitData.setFeatureId(10);
        paymentInitData.setPayWith(selectedPaymentId);

        int amount = getPaymentAmount();
        paymentInitData.setPayAmount(amount);
        paymentInitData.setCountryCode(CountryCache.getCountryCode());

        LoginClientResponse userData = UserProfileDao.getUserProfile();
        String fromEmail = "";
        // Without a stored profile, the sender email stays empty and that empty string is what
        // gets encrypted.
        if(userData != null){
            fromEmail = userData.getEmailAddress();
        }
        sendEGift.setCardDesignId(cardDesignId);
        sendEGift.setFromEmail(Encryptor.getInstance().encrypt(fromEmail.getBytes()));

        sendEGift.setMessage(giftMessage);


        String toEmail = giftEmailAddress;
        sendEGift.setToEmail(Encryptor.getInstance().encrypt(toEmail.getBytes()));

        sendRequest.setPaymentInitData(paymentInitData);
        sendRequest.setSendEGift(sendEGift);
        sendRequest.setAddress(DeviceInfo.getIpAddress());

        Operation sendOperation = new Operation(OperationType.INITIALIZE_PAYMENT_CYBERSOURCE, new Object[] { sendRequest });
        WebServices.getInstance().sendRequest(sendOperation);
    }

    /**
     * Looks up the amount at the selected index in the denomination list; for example, amounts
     * [50, 100, 200] with index 2 give 200. A null or empty list gives 0, but denominationResponse
     * itself must already be set.
     */
    private int getPaymentAmount() {
        int amount;
        List<Integer> amounts = denominationResponse.getInitial();
        if (amounts != null && amounts.size() != 0) {
            amount = amounts.get(selectedAmountIndex);
        }
        else{
            amount = 0;
        }

        return amount;
    }

    /**
     * Dispatches on the operation type of the finished network operation; each payment branch
     * dismisses progress and shows the server's error title and text in an OK dialog on failure.
     */
    private void handleOperationResult(Object data) {

        Operation operation = (Operation) data;

        if (operation.getOperationType() == OperationType.GET_PAY_WITH_OPTIONS) {


            activity.dismissProgress();

            if (operation.getErrorCode() == 0) {
                PaymentOptionClientResponse response = (PaymentOptionClientResponse) ResponseUtil.getResponse(operation);
                paymentOptions = response.getPaymentOption();

                // Building the rows touches views, so it is posted to the UI thread rather than
                // run on whatever thread delivered the event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populatePaymentOptions();
                    }
                });
            } else {
                final int[] buttonStrings = { R.string.OK };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonStrings, 7, true);
            }

        } else if (operation.getOperationType() == OperationType.GET_DENOMINATION) {

            // On success the progress is kept up, because populateDenominations goes on to request
            // the payment options.
            if (operation.getErrorCode() == 0) {
                denominationResponse = (DenominationResponse) ResponseUtil.getResponse(operation);
                AppLogger.debug(logTag, "");
                populateDenominations();
            } else {

                activity.dismissProgress();
                final int[] buttonStrings = { R.string.OK };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonStrings, 7, true);
            }

        } else if (operation.getOperationType() == OperationType.INITIALIZE_PAYMENT_CYBERSOURCE) {

            AppLogger.log(Log.ERROR, "DISMISS oF COMPOSE GIFT CYBERSOURCE PAYEMENT called!!!");
            activity.dismissProgress();

            if (operation.getErrorCode() == 0) {

                final CyberSourceInitResponse cyberSourceResponse = (CyberSourceInitResponse) ResponseUtil.getResponse(operation);
                // This id becomes the checkout transaction id in the analytics hits below.
                transactionReferenceId = cyberSourceResponse.getReferenceID();

                // All analytics calls sit in a catch-all block, so a tracking failure never stops
                // the payment page from opening.
                try {
                    Product product = new Product()
                            .setName("CheckoutStart")
                            .setId(cardDesignId)
                            .setCategory("eGift")
                            .setPrice(getPaymentAmount())
                            .setQuantity(1);
                    ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                            .setTransactionId(transactionReferenceId);
                    HitBuilders.ScreenViewBuilder screenviewBuilder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);
                    StarbucksApplication app = (StarbucksApplication) StarbucksApplication.appContext;
                    Tracker tracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
                    // Sends an Ecommerce Checkout event with the currency code set through the
                    // "&cu" field.
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ecommerce")
                        .setAction("Checkout")
                        .set("&cu", currencyCode)
                        .build());

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", "eGift");
                    bundle.putString("fb_content_id", cardDesignId);
                    bundle.putString("fb_currency", currencyCode);
                    // Logs the initiated checkout with the chosen amount as the value, and the
                    // card design id and currency as parameters.
                    analyticsTracker.logEvent("fb_mobile_initiated_checkout", getPaymentAmount(), bundle);
                } catch (Exception ex){

                }

                //Below code to show progress runnable

                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.dismissProgress();
                        openCyberSourceUrl(cyberSourceResponse);
                    }
                }, 1500);

            } else {
                final int[] buttonStrings = { R.string.OK };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonStrings, 7, true);
            }

        } else if (operation.getOperationType() == OperationType.INITIALIZE_PAYMENT_KNET) {
            AppLogger.log(Log.ERROR, "DISMISS oF COMPOSE GIFT KNET PAYEMENT called!!!");
            activity.dismissProgress();

            if (operation.getErrorCode() == 0) {
                final KnetInitialize initialize = (KnetInitialize) ResponseUtil.getResponse(operation);
                // The KNET payment id doubles as the transaction reference for analytics.
                transactionReferenceId = initialize.getPaymentId();
                try {
                    Product product = new Product()
                        .setName("CheckoutStart")
                        .setId(cardDesignId)
                        .setCategory("eGift")
                        .setPrice(getPaymentAmount())
                        .setQuantity(1);
                    ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                        .setTransactionId(transactionReferenceId);
                    HitBuilders.ScreenViewBuilder screenviewBuilder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);
                    StarbucksApplication app = (StarbucksApplication) StarbucksApplication.appContext;
                    Tracker tracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ecommerce")
                        .setAction("Checkout")
                        .set("&cu", currencyCode)
                        .build());

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", "eGift");
                    bundle.putString("fb_content_id", cardDesignId);
                    bundle.putString("fb_currency", currencyCode);
                    analyticsTracker.logEvent("fb_mobile_initiated_checkout", getPaymentAmount(), bundle);
                } catch (Exception ex){

                }
                //Below code to show progress runnable
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.dismissProgress();
                        openKnetScreen(initialize);
                    }
                }, 1500);

            } else {
                final int[] buttonStrings = { R.string.OK };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonStrings, 7, true);
            }

        } else if (operation.getOperationType() == OperationType.CREATE_GIFT_CARD) {
            // On success this mirrors the paymentSucceeded path in onResume: result 1001, finish,
            // then the gift sent screen. On failure the result is 1002 and an error dialog is
            // shown.
            activity.dismissProgress();

            if (operation.getErrorCode() == 0) {
                AppLogger.debug(logTag, "RESPONSE_RECEIVED GIFT_CREATE SUCCESS");

                activity.setResult(1001);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                        Intent in = new Intent(StarbucksApplication.appContext, GiftSentActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                });
            } else {
                activity.setResult(1002);

                AppLogger.debug(logTag, "RESPONSE_RECEIVED GIFT_CREATE FAILED");

                final int[] buttonStrings = { R.string.OK };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonStrings, 7, true);
            }

        }
    }

    /**
     * Same request content as sendCyberSourcePayment except that no device address is set; the
     * answer comes back as INITIALIZE_PAYMENT_KNET.
     */
    private void sendKnetPayment() {

        activity.showProgress(getString(R.string.SHOW_PROGRESS_MSG));

        PaymentInitializeRequest sendRequest = new PaymentInitializeRequest();
        PaymentInitData paymentInitData = new PaymentInitData();
        SendEGift sendEGift = new SendEGift();

        paymentInitData.setCurrencyCode(CountryCache.getCurrencyCode());
        paymentInitData.setFeatureId(10);
        paymentInitData.setPayWith(selectedPaymentId);

        int amount = getPaymentAmount();
        paymentInitData.setPayAmount(amount);
        paymentInitData.setCountryCode(CountryCache.getCountryCode());

        // get from field: login response
        LoginClientResponse userData = UserProfileDao.getUserProfile();

        String fromEmail = "";
        if(userData != null){
            fromEmail = userData.getEmailAddress();
        }
        sendEGift.setCardDesignId(cardDesignId);
        sendEGift.setFromEmail(Encryptor.getInstance().encrypt(fromEmail.getBytes()));

        sendEGift.setMessage(giftMessage);

        String toEmail = giftEmailAddress;
        sendEGift.setToEmail(Encryptor.getInstance().encrypt(toEmail.getBytes()));

        sendRequest.setPaymentInitData(paymentInitData);
        sendRequest.setSendEGift(sendEGift);

        Operation sendOperation = new Operation(OperationType.INITIALIZE_PAYMENT_KNET, new Object[] { sendRequest });
        WebServices.getInstance().sendRequest(sendOperation);
    }

    /**
     * Adds one inflated row and one divider per option to the container, tags each row with its
     * option, and records it in paymentOptionViews for the single-selection logic in onClick.
     */
    private void populatePaymentOptions(){

        LinearLayout container = (LinearLayout)rootView.findViewById(R.id.payment_options_list);
        paymentOptionViews = new ArrayList<CheckableLinearLayout>();

        // A null or empty option array leaves the new list empty, so no row can be picked and send
        // stays disabled.
        if(paymentOptions != null && paymentOptions.length > 0){

            for(int i = 0; i < paymentOptions.length; i ++){

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                CheckableLinearLayout paymentOptionView = (CheckableLinearLayout)inflater.inflate(R.layout.payment_option, null);
                TextView label = (TextView)paymentOptionView.findViewById(R.id.desc);
                label.setText(paymentOptions[i].getGatewayName());

                ImageView selectedIcon = (ImageView)paymentOptionView.findViewById(R.id.selected_icon);

                String paymentIconUrl = paymentOptions[i].getPaymentIcon();
                if(paymentIconUrl != null){
                    ImageLoader.loadImage(this.activity, paymentIconUrl, R.drawable.query_tag_progress_zero, selectedIcon, this);
                }

                // get payment option view
                ImageView prefferedIcon = (ImageView)paymentOptionView.findViewById(R.id.preferredIcon);
                ImageView readMoreIcon = (ImageView)paymentOptionView.findViewById(R.id.readMoreIcon);

                //hide the preferred and read more icons for KNet
                if(paymentOptions[i].getIdentifier().equalsIgnoreCase("KNET")){
                    prefferedIcon.setVisibility(View.GONE);

                    readMoreIcon.setVisibility(View.GONE);

                }else if( paymentOptions[i].getIdentifier().equalsIgnoreCase("CYBERSOURCE") ){

                    String url = getString(R.string.cybersource_logo_url); //preferred icon url
                    ImageLoader.loadImage(this.activity, url, R.drawable.query_tag_progress_zero, prefferedIcon, this);

                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;

                paymentOptionView.setLayoutParams(params);
                // onClick reads this tag back to learn which option was picked.
                paymentOptionView.setTag(paymentOptions[i]);
                paymentOptionView.setOnClickListener(this);
                container.addView(paymentOptionView);
                paymentOptionViews.add(paymentOptionView);


                // add divider
                View divider = new View(activity);
                // Converts 1 dip to pixels for the divider height; at a display density of 3.0
                // this gives 3 px.
                int dividerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
                divider.setBackgroundResource(R.color.agate_3);
                container.addView(divider);
            }

            container.invalidate();
        }
    }

    private void populateDenominations() {
        if (amountComponent != null) {
            List<Integer> amounts = denominationResponse.getInitial();
            if (amounts != null && amounts.size() != 0) {
                // indexOf returns -1 when the default denomination is not in the list, and that -1
                // is passed on unchanged.
                int defaultAmountIndex = amounts.indexOf(denominationResponse.getDefaultDenomination());
                amountComponent.setIndexToCheck(defaultAmountIndex);

                String[] amountLabels = new String[amounts.size()];
                for (int j = 0; j < amounts.size(); j++) {
                    // Only the "ar-KW" locale puts the amount first; for example, 100 with
                    // currency code KWD reads "100 KWD" there and "KWD 100" in every other locale.
                    if ("ar-KW".equals(LocaleHelper.getLocale())) {
                        amountLabels[j] = Integer.toString(amounts.get(j)) + " " + currencyCode;
                    } else {
                        amountLabels[j] = currencyCode + " " + Integer.toString(amounts.get(j));
                    }
                }

                amountComponent.setLabels(amountLabels);
                requestPaymentOptions();    //next call payment_options_list
            } else {
                // No payment options request follows on these paths, so the progress is dismissed
                // here instead.
                activity.dismissProgress();
            }
        } else {
            activity.dismissProgress();
        }
    }

    private void requestPaymentOptions(){

        PaymentOptionsRequest paymentOptionsRequest = new PaymentOptionsRequest();
        // The denomination and payment options requests use the DeviceInfo country code, while the
        // payment requests use the CountryCache one.
        paymentOptionsRequest.setCountryCode(DeviceInfo.getCountryCode());
        Operation sendOperation = new Operation(OperationType.GET_PAY_WITH_OPTIONS, new Object[] { paymentOptionsRequest });

        WebServices.getInstance().sendRequest(sendOperation);
    }

    private void openCyberSourceUrl(CyberSourceInitResponse pResponse){

        // Get a string with CyberSource Url, then open it in the browser
        String url = pResponse.getUrl();
        // Opens the URL with ACTION_VIEW, so the platform chooses which app shows it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void openKnetScreen(KnetInitialize pResponse) {

        knetPaymentId = pResponse.getPaymentId();

        // Get a string with KNET Url, then open it in the KNET payment screen
        Intent knetIntent = new Intent(activity, KnetPaymentScreen.class);
        // The KNET screen gets the URL, payment id, a compose gift flag and the amount; it returns
        // to onActivityResult with request code 201.
        knetIntent.putExtra("url", pResponse.getUrl());
        knetIntent.putExtra("paymentId", pResponse.getPaymentId());
        knetIntent.putExtra("compose_gift" , true);

        knetIntent.putExtra("amount", getPaymentAmount());

        startActivityForResult(knetIntent, 201);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Payment results: 1001 only sets the flag that onResume acts on, 1002 and 1003 set the
        // same result and show a toast, and any other result code is ignored.
        if (requestCode == 201
                || requestCode == 204) {

            if (resultCode == 1001) { // payment finished
                AppLogger.debug(logTag, "ActivityResult PAYMENT SUCCESS_CODE");

                activity.setResult(1001);
                paymentSucceeded = true;

            } else if (resultCode == 1002) {
                AppLogger.debug(logTag, "ActivityResult PAYMENT FAILED");

                activity.setResult(1002);
                activity.showErrorToast(1002);

            } else if (resultCode == 1003) { // cancel of payment
                AppLogger.debug(logTag, "ActivityResult PAYMENT CANCELLED");

                activity.setResult(1003);
                activity.showErrorToast(1003);

            }
        } else if (requestCode == 205) {

            if (resultCode == 1001) {
                // On a 1001 result the data intent is expected to carry extras; the address and
                // message replace the stored ones whether or not a contact was picked.
                Bundle extras = data.getExtras();
                giftEmailAddress = extras.getString("gift_mail_address");
                giftMessage = extras.getString("gift_message");
                boolean contactAddress = extras.getBoolean("is_gift_contact_address");

                if (contactAddress) {
                    // Keys "1" to "14" mirror the extras written in openGiftAddressScreen.
                    // Renaming a key on one side only silently yields 0, null or false here.
                    long contactId = extras.getLong("1");
                    long dataId = extras.getLong("2");
                    String destination = extras.getString("3", "");
                    String destinationLabel = extras.getString("4", "");
                    int destinationType = extras.getInt("5");
                    String displayName = extras.getString("6", "");
                    int entryType = extras.getInt("7");
                    byte[] photoBytes = extras.getByteArray("8");
                    String photoThumbnailUri = extras.getString("9");
                    boolean isFirstLevel = extras.getBoolean("10", false);
                    boolean isGalContact = extras.getBoolean("11", false);
                    boolean isSelectable = extras.getBoolean("12", false);
                    boolean isSeparator = extras.getBoolean("13", false);

                    // The recipient is rebuilt as a top-level entry with a structured name source,
                    // no directory id and no lookup key; the validity flag comes straight from key
                    // "14".
                    selectedRecipient = RecipientEntry.constructTopLevelEntry(displayName, ContactsContract.DisplayNameSources.STRUCTURED_NAME,
                            destination, destinationType, destinationLabel, contactId,
                            null, dataId, photoThumbnailUri, extras.getBoolean("14", false), null);

                    // Passing a single-entry set shows the contact as one chosen recipient in the
                    // field.
                    Set<RecipientEntry> recipients = new HashSet<>();
                    recipients.add(selectedRecipient);
                    recipientEditText.setChosenRecipients(recipients);
                } else {
                    // Clearing the contact makes the next openGiftAddressScreen send
                    // is_gift_contact_address as false.
                    selectedRecipient = null;
                    recipientEditText.setText(giftEmailAddress);

                }
                messageEditText.setText(giftMessage);

                // A new address may satisfy the last condition for sending, so the button state is
                // checked again.
                updateSendButtonState();
            }
        } else if (requestCode == 203) {

            if (resultCode == 1001) {
                AppLogger.debug(logTag, "ActivityResult CARD_CHOOSER SUCCESS");

                Bundle extras = data.getExtras();
                cardDesignId = extras.getString("card_design_id");
                cardDesignUrl = extras.getString("card_design_url");

                // getInt falls back to 0 when the chooser omits an index, unlike the -1 default
                // used in onCreate.
                cardCategoryIndex = extras.getInt("cardCategoryIndex");
                cardIndex = extras.getInt("cardIndex");

                if (cardDesignUrl != null && !cardDesignUrl.isEmpty()) {
                    ImageLoader.loadImage(this.activity.getBaseContext(), cardDesignUrl, R.drawable.mobile_app_card_placeholder_large, cardImageView, this);
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the current address and message to the address screen, together with the contact
     * fields under keys "1" to "14" when a contact is selected; its result uses request code 205.
     */
    private void openGiftAddressScreen() {

        Intent giftAddressIntent = new Intent(activity, GiftAddNameMessage.class);
        giftAddressIntent.putExtra("gift_mail_address", giftEmailAddress);
        giftAddressIntent.putExtra("gift_message", giftMessage);
        if (selectedRecipient != null) {
            giftAddressIntent.putExtra("1", selectedRecipient.getContactId());
            giftAddressIntent.putExtra("2", selectedRecipient.getDataId());
            giftAddressIntent.putExtra("3", selectedRecipient.getDestination());
            giftAddressIntent.putExtra("4", selectedRecipient.getDestinationLabel());
            giftAddressIntent.putExtra("5", selectedRecipient.getDestinationType());
            giftAddressIntent.putExtra("6", selectedRecipient.getDisplayName());
            giftAddressIntent.putExtra("7", selectedRecipient.getEntryType());
            giftAddressIntent.putExtra("8", selectedRecipient.getPhotoBytes());
            // A null thumbnail URI is sent as an empty string, so onActivityResult reads back ""
            // rather than null.
            giftAddressIntent.putExtra("9", selectedRecipient.getPhotoThumbnailUri() == null ? "" : selectedRecipient.getPhotoThumbnailUri().toString());
            giftAddressIntent.putExtra("10", selectedRecipient.isFirstLevel());
            // Key "11" holds whether the entry has a directory id, and onActivityResult reads it
            // back as isGalContact.
            giftAddressIntent.putExtra("11", selectedRecipient.getDirectoryId() != null);
            giftAddressIntent.putExtra("12", selectedRecipient.isSelectable());
            giftAddressIntent.putExtra("13", selectedRecipient.isSeparator());
            giftAddressIntent.putExtra("14", selectedRecipient.isValid());
            giftAddressIntent.putExtra("is_gift_contact_address", true);

        } else {
            giftAddressIntent.putExtra("is_gift_contact_address", false);
        }

        startActivityForResult(giftAddressIntent, 205);
    }

    /**
     * Returns true when the address fails the email check, after showing a NO/YES dialog with the
     * invalid email message; for a valid address it returns false and shows nothing.
     */
    public boolean validateGiftEmail() {

        boolean emailInValid = false;

        if (!AppUtils.getInstance().isValidEmail(giftEmailAddress)) {
            emailInValid = true;
            //show alert dialog popup
            final int[] buttonStrings = {R.string.NO,
                                        R.string.YES};

            String message = getString(R.string.MSG_INVALID_EMAIL);

            AppHelper.showDialog(activity, "", message, buttonStrings, 7, false);
        }

        return emailInValid;
    }
}
