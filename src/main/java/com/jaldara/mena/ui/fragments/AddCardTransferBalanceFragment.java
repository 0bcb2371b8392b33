/*
 * Runs the screen that adds an existing card by its number, moving through card-number, PIN and
 * captcha steps before it either creates the card in the account or hands off to a balance
 * transfer. Each step's view is built by a handler message (1 initial, 2 PIN, 3 captcha), and the
 * submit button's Integer tag records which step is showing; both onTextChanged and onClick read
 * that tag. Requests go out through WebServices as Operations, and replies come back through
 * eventNotify with event code 0. There they are routed by operation type to handlers that set
 * captchaRequired, pinRequired and captchaInfo and choose the next step. Error dialogs are shown
 * with a code that comes back as event 1000 and can return the user to the captcha or initial
 * view, or reset the app. Success ends with message 4 (open the transfer screen) or message 6 (set
 * the activity result), and both finish the activity.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.AddExistingCardRequest;
import com.jaldara.mena.request.bean.CardDetails;
import com.jaldara.mena.request.bean.NewCardClientRequest;
import com.jaldara.mena.request.bean.VerifyExistingCardRequest;
import com.jaldara.mena.response.bean.CaptchaInfo;
import com.jaldara.mena.response.bean.CardTypeVerificationResponse;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.AddCardTransferBalanceActivity;
import com.jaldara.mena.ui.TransferCardActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.SBCardNumberEditText;

import java.lang.ref.WeakReference;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.StringUtil;

/**
 * One object serves as the click listener, the text watcher for all three input fields and the bus
 * observer, so every callback shares the fields below.
 */
public class AddCardTransferBalanceFragment extends Fragment implements View.OnClickListener, TextWatcher, EventHandler {
    private View rootView;
    private AddCardTransferBalanceActivity activity;
    /**
     * Created in onCreate. Every view change, including those caused by network replies, is queued
     * through this handler instead of being applied directly.
     */
    private ActivityHandler handler;
    /**
     * Holds only the most recently queued message; each send method overwrites it, and nothing
     * else in this class reads it.
     */
    private Message pendingMessage;

    /**
     * Set from the verify reply and forced to true by captcha errors, then sent as a flag in the
     * add request.
     */
    private boolean captchaRequired = false;
    /**
     * When true, the add request carries the encrypted PIN and no captcha answer; captcha errors
     * set it back to false.
     */
    private boolean pinRequired;
    private boolean verificationSuccessful;
    /**
     * 1 means a successful add goes on to create the card; 2 means it saves the card data and
     * opens the transfer screen.
     */
    private int transferMode = 1;

    private SBCardNumberEditText cardNumberEditText;
    private CustomEditText pinEditText;
    private CustomButton submitButton;
    private CustomButton cancelButton;
    private CustomButton confirmButton;
    private LinearLayout captchaLayout;
    private CustomEditText captchaEditText;

    /**
     * Captcha from the server: setupCaptchaView shows its image, and requestAddExistingCard copies
     * its input value into the request.
     */
    private CaptchaInfo captchaInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned in onAttach, which the fragment lifecycle runs before onCreate, so
        // it is set here.
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra keeps 1. A value other than 1 or 2 means a successful add does
                // nothing beyond dismissing the progress dialog.
                transferMode = bundle.getInt("AddTransferScr", 1);
            }
        }
        handler = new ActivityHandler(activity);
        // Queues message 1, so setupInitialView runs when the handler processes the message, not
        // during onCreate.
        sendInitialStateMessage();
        // Paired with unregisterEventListeners in onDestroy; both must use the same EventBus
        // channels or callbacks keep reaching a destroyed fragment.
        registerEventListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        rootView =  inflater.inflate( R.layout.add_card_transfer_layout, container, false );
        return rootView;
    }

    @Override
    public void onAttach( Context context)
    {
        super.onAttach( context );
        // Assumes the host is AddCardTransferBalanceActivity; any other host throws
        // ClassCastException here.
        activity = (AddCardTransferBalanceActivity)getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventListeners();
    }



    /**
     * The what passed to obtain is replaced on the next line. Message 1 rebuilds the card-entry
     * step, and dialog code 8 also uses it to reset the screen.
     */
    private void sendInitialStateMessage() {
        pendingMessage = Message.obtain(handler, 0);
        pendingMessage.what = 1;
        pendingMessage.sendToTarget();
    }

    private void sendPinStateMessage() {
        pendingMessage = Message.obtain(handler, 0);
        pendingMessage.what = 2;
        pendingMessage.sendToTarget();
    }

    /**
     * setupCaptchaView reads captchaInfo, so captchaInfo must be set before this message is
     * queued.
     */
    private void sendCaptchaStateMessage() {
        pendingMessage = Message.obtain(handler, 0);
        pendingMessage.what = 3;
        pendingMessage.sendToTarget();
    }

    /**
     * Resets the screen to step one: the card field is editable, the PIN and captcha fields are
     * hidden, and submit stays disabled until the card number passes the numeric check.
     */
    private void setupInitialView() {
        CustomTextView pinTextView = (CustomTextView) rootView.findViewById( R.id.card_num_text );
        pinTextView.setVisibility( View.GONE );

        cardNumberEditText = (SBCardNumberEditText)rootView.findViewById(R.id.card_num);
        cardNumberEditText.setEnabled( true );
        cardNumberEditText.addTextChangedListener(this);

        pinEditText = (CustomEditText)rootView.findViewById(R.id.pin_number);
        pinEditText.setVisibility( View.GONE );

        captchaLayout = (LinearLayout)rootView.findViewById( R.id.captcha_layout );
        captchaLayout .setVisibility( View.GONE );

        submitButton = (CustomButton)rootView.findViewById(R.id.submit_button);
        submitButton .setText( getString( R.string.submit_card_details ));
        // Tag 1 marks the card-entry step for onTextChanged and onClick.
        submitButton.setTag(new Integer(1));
        submitButton.setEnabled( false );
        submitButton.setOnClickListener(this);


        cancelButton = (CustomButton)rootView.findViewById(R.id.do_it_later_button);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Locks the card number, clears and shows the PIN field, and tags submit as step 2 so text
     * changes check the PIN.
     */
    private void setupPinView() {
        cardNumberEditText = (SBCardNumberEditText)rootView.findViewById(R.id.card_num);
        cardNumberEditText.setEnabled( false );

        pinEditText = (CustomEditText)rootView.findViewById(R.id.pin_number);
        pinEditText.setVisibility( View.VISIBLE );
        pinEditText.setText("");
        pinEditText.addTextChangedListener(this);

        captchaLayout = (LinearLayout)rootView.findViewById( R.id.captcha_layout );
        captchaLayout .setVisibility( View.GONE );

        submitButton = (CustomButton)rootView.findViewById(R.id.submit_button);
        submitButton .setText( getString( R.string.submit_card_details ));
        submitButton.setTag(new Integer(2));
        submitButton.setEnabled( false );
        submitButton.setOnClickListener(this);
    }

    /**
     * Locks the card number, hides the PIN field and shows the captcha image and answer field,
     * with submit tagged as step 3.
     */
    private void setupCaptchaView() {
        cardNumberEditText = (SBCardNumberEditText)rootView.findViewById(R.id.card_num);
        cardNumberEditText.setEnabled( false );

        pinEditText = (CustomEditText)rootView.findViewById(R.id.pin_number);
        pinEditText.setVisibility( View.GONE );


        captchaLayout = (LinearLayout)rootView.findViewById( R.id.captcha_layout );
        captchaLayout.setVisibility( View.VISIBLE );
        String encodedImage = captchaInfo.getCaptchaImage();
        ImageView imageView = (ImageView)rootView.findViewById( R.id.captcha_image_view );
        // An empty string or bytes that cannot be decoded leave the image view unchanged, but the
        // answer field and buttons are still set up.
        if (!StringUtil.isEmpty(encodedImage)) {
            byte[] imageData = Base64.decode(encodedImage, Base64.DEFAULT);
            if (imageData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Both axes use scaledDensity, so a 100x40 captcha on a display with
                    // scaledDensity 2.0 becomes 200x80.
                    float sx = metrics.scaledDensity;
                    float sy = metrics.scaledDensity;
                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    imageView .setImageBitmap(bitmap);
                }
            }
        }
        captchaEditText = (CustomEditText) rootView.findViewById(R.id.captcha_edittext);
        captchaEditText.addTextChangedListener(this);

        submitButton = (CustomButton)rootView.findViewById(R.id.submit_button);
        submitButton .setText( getString( R.string.submit_card_details ));
        submitButton.setTag(new Integer(3));
        submitButton.setEnabled( false );
        submitButton.setOnClickListener(this);

        // The captcha confirm button sends the verify request, not the add request that submit
        // sends in this step.
        confirmButton = (CustomButton)rootView.findViewById(R.id.confirm_button_captcha);
        confirmButton.setOnClickListener( this );

    }


    /**
     * Event 0 carries a finished Operation. The function returns 1 once a verify or add reply is
     * handled, 2 on event 19 and 3 otherwise, including after a create reply.
     */
    @Override
    public int eventNotify(int eventCode, Object data) {
        int retVal = 3;
        switch (eventCode) {
            case 1000:
                // dialog codes passed to AppHelper.showDialog
                int screenID = (Integer) data;
                // Only dialog codes 4, 8 and 11 change state here. Codes 3, 5 and 7 fall through,
                // so the current view stays as it is.
                if (screenID == 4) {
                    sendCaptchaStateMessage();
                } else if (screenID == 8) {
                    sendInitialStateMessage();
                } else if (screenID == 11) {
                    AppHelper.resetAppData();
                    activity.finish();
                }
                break;
            case 1001:
                int status = (Integer) data;
                break;
            // Event 19 closes the screen whatever step it is on.
            case 19:
                retVal = 2;
                activity.finish();
                break;
            case 0:
                Log.d( "AddCTBFragment", "eventNotify: response recieved");
                // Dismissal is posted to the UI thread before the null check, so the progress
                // dialog closes even when the event carries no operation.
                getActivity().runOnUiThread( new Runnable() {
                    public void run() {
                        activity.dismissProgress();
                    }
                });
                Operation operation = (Operation) data;
                if (operation == null) {
                    break;
                }
                // operation types of the requests sent from this fragment
                int operationType = operation.operationType;
                switch (operationType) {
                    case OperationType.GET_CARD_VERIFICATION_TYPE:
                        handleVerifyCardResponse(operation);
                        retVal = 1;
                        break;
                    case OperationType.VERIFY_CARD:
                        handleAddCardResponse( operation );
                        retVal = 1;
                        break;
                    case OperationType.CREATE_NEW_CARD:
                        Log.d("AddCardTransferBalanceFragment", " eventnotify : createnewcard response recieved");
                        handleCreateCardResponse(operation);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return retVal;
    }

    public void registerEventListeners() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 500);
    }

    public void unregisterEventListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }


    /**
     * All three buttons share this listener and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.do_it_later_button :
                activity.finish();
                break;

            case R.id.confirm_button_captcha:
                this.requestVerifyExistingCard();
                break;
            case R.id.submit_button:
                // Tags 2 and 3 both send the add request, because that request decides between PIN
                // and captcha from the flags the verify reply set.
                int tag = (int)view.getTag();
                switch (tag) {
                    case 1:
                        requestVerifyExistingCard();
                        break;
                    case 2:
                        this.requestAddExistingCard();
                        break;
                    case 3:
                        this.requestAddExistingCard();
                        break;
                }
        }
    }

    /**
     * The card number is encrypted before sending. The PIN or captcha answer is attached based on
     * the flags from the verify reply or a captcha error.
     */
    private void requestAddExistingCard() {

        String cardNumber = cardNumberEditText.getCardNumber().toString().trim();
        String encodedCardNumber = Encryptor.getInstance().encrypt(cardNumber.getBytes());
        String countryID = DeviceInfo.getCountryCode();

        AddExistingCardRequest addExistingCardRequest = new AddExistingCardRequest();
        addExistingCardRequest.setCardNumber(encodedCardNumber);
        addExistingCardRequest.setPin(pinRequired);
        addExistingCardRequest.setCaptcha(captchaRequired);
        addExistingCardRequest.setCountryCode(countryID);
        if (pinRequired) {
            String pinValue = pinEditText.getText().toString();
            String encodedPinValue = Encryptor.getInstance().encrypt(pinValue.getBytes());
            addExistingCardRequest.setPinNumber(encodedPinValue);
        } else if (captchaInfo != null) { // captcha is required
            String captchaValue = captchaEditText.getText().toString().trim();
            // This local shadows the field. The typed answer goes into the image property, and the
            // input value is copied from the server's captcha.
            CaptchaInfo captchaInfo = new CaptchaInfo();
            captchaInfo.setCaptchaImage(captchaValue);
            captchaInfo.setCaptchaInput(this.captchaInfo.getCaptchaInput());
            addExistingCardRequest.setInfoObject(captchaInfo);
        }

        // The progress dialog stays up until eventNotify receives the reply.
        activity.showProgress(getResources().getString(R.string.process_genric_msg));
        // requestCreateNewCard later reads element 0 of these params back to reuse the encrypted
        // PIN.
        Operation operation = new Operation(OperationType.VERIFY_CARD, new Object[]{addExistingCardRequest});
        WebServices.getInstance().sendRequest(operation);

    }


    /**
     * Before-change and after-change calls from every watched field are forwarded to the card
     * number field's own handlers.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cardNumberEditText.beforeTextChanged(s, start, count, after);
    }

    /**
     * The check is chosen by the submit tag, not by which field fired. For example, in step 2 a
     * PIN edit runs updateSubmitForPin.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int submitTag = (Integer)submitButton.getTag();
        switch (submitTag) {
            case 1:
                updateSubmitForCardNumber();
                break;
            case 2:
                updateSubmitForPin();
                break;
            case 3:
                updateSubmitForCaptcha();
                break;
        }
    }

    /**
     * Sends only the encrypted card number and the country code. The reply decides whether a PIN
     * or a captcha step follows.
     */
    private void requestVerifyExistingCard() {
        String cardNumber = cardNumberEditText.getCardNumber().toString().trim();
        String encodedCardNumber = Encryptor.getInstance().encrypt(cardNumber.getBytes());
        String countryID = DeviceInfo.getCountryCode();

        VerifyExistingCardRequest verifyExistingCardRequest = new VerifyExistingCardRequest();
        verifyExistingCardRequest.setCardNumber(encodedCardNumber);
        verifyExistingCardRequest.setCountryCode(countryID);
        activity.showProgress(getResources().getString(R.string.process_genric_msg));
        Operation operation = new Operation(OperationType.GET_CARD_VERIFICATION_TYPE, new Object[]{verifyExistingCardRequest});
        WebServices.getInstance().sendRequest(operation);
    }

    @Override
    public void afterTextChanged(Editable s) {
        cardNumberEditText.afterTextChanged(s);
    }

    /**
     * A null card number returns early and leaves the button as it was; otherwise submit is
     * enabled only when the number is numeric.
     */
    private void updateSubmitForCardNumber() {
        String cardNumber = cardNumberEditText.getCardNumber();
        if (cardNumber == null) {
            return;
        }
        boolean isNumeric = AppUtils.getInstance().isNumeric(cardNumber);
        if (isNumeric) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Any non-empty PIN enables submit; length is not checked.
     */
    private void updateSubmitForPin() {
        String pinValue = pinEditText.getText().toString();
        if (!StringUtil.isEmpty(pinValue)) {
            submitButton.setEnabled( true );
        } else {
            submitButton.setEnabled( false );
        }
    }

    /**
     * Any non-empty answer enables submit.
     */
    private void updateSubmitForCaptcha() {
        String captchaValue = captchaEditText.getText().toString();
        if (!StringUtil.isEmpty(captchaValue)) {
            submitButton.setEnabled( true );
        } else {
            submitButton.setEnabled( false );
        }
    }

    /**
     * A required PIN takes priority over a captcha. If the reply asks for neither, the view stays
     * at step one with tag 1, so pressing submit verifies again.
     */
    private void handleVerifyCardResponse(Operation operation) {
        int errorCode = operation.getErrorCode();
        if (errorCode == 0) {
            CardTypeVerificationResponse cardTypeVerificationResponse = (CardTypeVerificationResponse)ResponseUtil.getResponse(operation);
            captchaRequired = cardTypeVerificationResponse.isCaptcha();
            pinRequired = cardTypeVerificationResponse.isPin();
            verificationSuccessful = cardTypeVerificationResponse.isVerificationSuccessful();
            if (pinRequired) {
                sendPinStateMessage();
            } else if (captchaRequired) {
                // Stored before message 3 is queued so that setupCaptchaView can read it.
                captchaInfo = cardTypeVerificationResponse.getInfoObject();
                sendCaptchaStateMessage();
            }
        } else {
            final int[] buttonIDs = {R.string.generic_ok_button};
            // A locked account gets dialog code 11, which resets the app data and finishes. Other
            // errors use code 3, which eventNotify ignores, so the card-entry view stays.
            if (errorCode == Operation.ERROR_LOCK_ACCOUNT) {
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 11, true);
            } else {
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 3, true);
            }
        }
    }

    /**
     * A success code with a null reply, an unsuccessful verification or missing card details does
     * nothing beyond the progress dismissal already done in eventNotify.
     */
    private void handleAddCardResponse(Operation operation) {
        int errorCode = operation.getErrorCode();
        if (errorCode == 0) {
            CardTypeVerificationResponse cardTypeVerificationResponse = (CardTypeVerificationResponse)ResponseUtil.getResponse(operation);
            if (cardTypeVerificationResponse != null) {
                if (cardTypeVerificationResponse.isVerificationSuccessful()) {
                    GetCardDetailClient cardDetailClient = cardTypeVerificationResponse.getCardDetails();
                    if (cardDetailClient == null) {
                        return;
                    }
                    // Saves the card number and PIN as typed in the fields, not the encrypted
                    // request values, along with the server's card details. Both are saved as Gson
                    // JSON before the transfer screen opens.
                    if (transferMode == 2) {
                        String cardNumberValue = "";
                        if (cardNumberEditText.getCardNumber() != null) {
                            cardNumberValue = cardNumberEditText.getCardNumber().toString().trim();
                        }
                        String pinValue = "";
                        if (pinEditText.getText() != null) {
                            pinValue = pinEditText.getText().toString();
                        }
                        CardDetails cardDetails = new CardDetails();
                        cardDetails.setCardNumber(cardNumberValue);
                        cardDetails.setPin(pinValue);

                        Gson gson = new Gson();
                        String jsonCardNumberString = gson.toJson(cardDetails);
                        String jsonCardDetailsString = gson.toJson(cardDetailClient);
                        CardDataStore.saveCardNumber(jsonCardNumberString);
                        CardDataStore.saveCardDetails(jsonCardDetailsString);
                        sendTransferScreenMessage();
                    }else if (transferMode == 1){
                        // The progress dialog is shown again because the create request follows at
                        // once.
                        activity.showProgress(getResources().getString(R.string.process_genric_msg));
                        requestCreateNewCard(cardDetailClient, cardTypeVerificationResponse, operation);
                    }
                }
            }
        } else {
            final int[] buttonIDs = {R.string.generic_ok_button};
            // These errors can carry a new captcha; it replaces the old one before dialog code 4
            // shows the captcha view again, and the next add request carries its answer, not the PIN.
            if (errorCode == Operation.CAPTCHA_VERIFICATION_FAILED || errorCode == Operation.CAPTCHA_ALREADY_VERIFIED) {
                captchaRequired = true;
                pinRequired = false;
                CardTypeVerificationResponse cardTypeVerificationResponse = (CardTypeVerificationResponse)ResponseUtil.getResponse(operation);
                if (cardTypeVerificationResponse != null) {
                    captchaInfo = cardTypeVerificationResponse.getInfoObject();
                }
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 4, true);
            } else if (errorCode == Operation.PIN_VERIFICATION_FAILED) {
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 5, true);
            } else if (errorCode == Operation.ERROR_LOCK_ACCOUNT) {
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 11, true);
            } else {
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, 7, true);
            }
        }

    }

    private void sendTransferScreenMessage() {
        pendingMessage = Message.obtain(handler, 0);
        pendingMessage.what = 4;
        pendingMessage.sendToTarget();
    }

    /**
     * The reply is read before the error check. On success, the event post, both analytics hits
     * and the result message run on the UI thread. Failure shows dialog code 8, which returns to
     * the card-entry step.
     */
    private void handleCreateCardResponse(Operation operation) {
        final int errorCode = operation.getErrorCode();
            final NewCardClientResponse response = (NewCardClientResponse)ResponseUtil.getResponse(operation);

        if (errorCode == 0) {
            getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Log.d( "AddCardTBFragment", "handleCreateCardResponse: card created");
                    // Posts the new-card reply on the application bus with arguments 7 and 5
                    // before the screen closes.
                    StarbucksApplication.postEvent(7, 5, response);


                    AnalyticsTracker.getInstance(getActivity()).logEvent("CardAdd");

                    Tracker tracker = ((StarbucksApplication) StarbucksApplication.appContext)
                            .getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Events")
                            .setAction("CardAdd")
                            .build());
                    sendResultMessage(Activity.RESULT_OK);
                }
            });
        } else {
            int messageID = 8;
            final int[] buttonIDs = {R.string.generic_ok_button};
            AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttonIDs, messageID, true);
        }
    }

    /**
     * Builds the create request from the server's card details (number, design, expiry and
     * formatted balance), not from the typed number. The payment id is null and payWith is 0.
     */
    private void requestCreateNewCard(GetCardDetailClient cardDetailClient, CardTypeVerificationResponse cardTypeVerificationResponse, Operation operation) {
        NewCardClientRequest newCardClientRequest = new NewCardClientRequest();
        newCardClientRequest.setAmount(AppUtils.formatAmount(cardDetailClient.getBalance()));
        newCardClientRequest.setCardDesignId(cardDetailClient.getCardDesignId());
        newCardClientRequest.setCardNumber(cardDetailClient.getCardNumber());
        newCardClientRequest.setCurrencyCode(DeviceInfo.getCurrencyCode());
        newCardClientRequest.setExpiryDate(cardDetailClient.getExpiryDate());
        newCardClientRequest.setCountryCode(DeviceInfo.getCountryCode());
        newCardClientRequest.setPaymentId(null);
        newCardClientRequest.setPayWith(0);
        // The cast holds because in this class only requestAddExistingCard sends VERIFY_CARD, with
        // its request as element 0.
        AddExistingCardRequest addExistingCardRequestParams = (AddExistingCardRequest)operation.getOperationParams()[0];
        if (addExistingCardRequestParams.getIsPin()) {
            // Reuses the PIN already encrypted for the add request, and only when that request had
            // its PIN flag set.
            newCardClientRequest.setPin(addExistingCardRequestParams.getPinNumber());
        }
        Operation createCardOperation = new Operation(OperationType.CREATE_NEW_CARD, new Object[]{newCardClientRequest});
        WebServices.getInstance().sendRequest(createCardOperation);
    }

    /**
     * The result code travels in arg1, and handler case 6 passes it to setResult.
     */
    private void sendResultMessage(int resultCode) {
        pendingMessage = Message.obtain(handler, 6, resultCode, 0);
        pendingMessage.sendToTarget();
    }


    /**
     * As an inner class it calls the fragment's setup methods directly, while the activity itself
     * is held only weakly.
     */
    class ActivityHandler extends Handler {
        private final WeakReference<AddCardTransferBalanceActivity> activityRef;

        public ActivityHandler(AddCardTransferBalanceActivity activity) {
            this.activityRef = new WeakReference<AddCardTransferBalanceActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            AddCardTransferBalanceActivity activity = activityRef.get();
            Log.d( "AddCardTBFragment", "handleMessage: message.what=" + message.what);
            switch (message.what) {
                case 1 :
                    setupInitialView();
                    break;

                case 2 :
                    setupPinView();
                    break;

                case 3 :
                    setupCaptchaView();
                    break;

                // The intent carries no extras; the card data was saved to CardDataStore just
                // before this message was sent.
                case 4 :
                    Intent intent = new Intent(activity, TransferCardActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                // Sets the result carried in arg1 and closes the screen.
                case 6 :
                    activity.setResult(message.arg1);
                    activity.finish();
                    break;
            }
        }
    }
}
