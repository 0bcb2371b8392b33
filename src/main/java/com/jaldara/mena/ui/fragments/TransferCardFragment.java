/*
 * Lets the user move the whole balance of one card onto another. It pairs the stored loyalty card
 * with a second card read as JSON from CardDataStore, shows each card twice with its artwork and
 * formatted balance, and lets a tap choose which one is the source. The transfer runs as two
 * chained web operations, TRANSFER_BALANCE and then USER, and both results arrive through the
 * event bus in eventNotify. A successful USER result saves the profile and posts a message that
 * FinishHandler turns into closing the host activity. A card tap must set the selection fields
 * before the transfer button is pressed, because requestTransfer reads both.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.CardDetails;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.request.bean.TransferBalanceRequest;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.TransferCardActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;

import java.lang.ref.WeakReference;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.ImageLoader;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.StringUtil;
import app.util.UserProfileDao;

/**
 * Shows the two cards of a balance transfer (the stored loyalty card and the card from
 * CardDataStore), lets the user choose which is the source, and sends the transfer. On success
 * it refreshes the customer profile and then closes the host activity.
 */
public class TransferCardFragment extends Fragment implements View.OnClickListener, EventHandler, ImageLoader.ImageLoadListener {

    /**
     * Host activity, taken in onAttach, which runs before onCreate; it is used for progress,
     * dialogs, image loading and finishing.
     */
    private TransferCardActivity  activity;
    private Message               pendingMessage;
    /**
     * Built in initViews with the activity from onAttach, which runs first, so its weak reference
     * points at the host.
     */
    private FinishHandler         handler;
    private View                  rootView;
    /**
     * Source card of the transfer, set by selectLocalCard or selectRemoteCard; it stays null until
     * one of them runs.
     */
    private CardDetails           selectedCardDetails;
    /**
     * Destination card, always the opposite card of selectedCardDetails.
     */
    private CardDetails           otherCardDetails;
    private CustomButton          transferButton;
    private CustomButton          cancelButton;

    /**
     * Card from LoyaltyCardDao; when it is null its images get no tag, no listener and no balance
     * text.
     */
    private GetCardDetailClient   localCard;
    /**
     * Card parsed from the JSON in CardDataStore, and null when Gson yields null.
     */
    private GetCardDetailClient   remoteCard;
    /**
     * Details of the loyalty card, holding its number and a blank PIN; both local images carry it
     * as their tag.
     */
    private CardDetails           localCardDetails;
    /**
     * Each card is shown twice, in rows 1 and 2, and the check mark beside each copy shows which
     * role it has after a tap.
     */
    private ImageView             remoteCardImage1;
    private ImageView             remoteCardCheck1;
    private ImageView             localCardImage1;
    private ImageView             localCardCheck1;
    private ImageView             remoteCardImage2;
    private ImageView             remoteCardCheck2;
    private ImageView             localCardImage2;
    private ImageView             localCardCheck2;
    private CustomTextView        localBalanceText1;
    private CustomTextView        localBalanceText2;
    private CustomTextView        remoteBalanceText1;
    private CustomTextView        remoteBalanceText2;

    /**
     * Containers for the four card copies; after a tap, the pair belonging to the non-source card
     * is dimmed to half alpha.
     */
    RelativeLayout                localCardLayout1;
    RelativeLayout                localCardLayout2;
    RelativeLayout                remoteCardLayout1;
    RelativeLayout                remoteCardLayout2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers on the bus in onCreate; eventNotify needs activity, which onAttach has already
        // set by then.
        registerListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_transfer_card, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initViews reads rootView, so it has to run after inflation.
        initViews();
        return rootView;
    }

    private void initViews() {

        handler = new FinishHandler(activity);

        // The loyalty card number goes into the local details and the PIN is set blank, so
        // requestTransfer sends that PIN unencrypted.
        localCard = LoyaltyCardDao.getLoyaltyCard();
        localCardDetails = new CardDetails();
        if (localCard != null)
            localCardDetails.setCardNumber(localCard.getCardNumber());
        localCardDetails.setPin("");
        Gson gson = new Gson();
        // Both remote strings come from CardDataStore: one is the full card, for artwork and
        // balance, and the other holds the number and PIN used in the transfer.
        String remoteCardDetailsJson = CardDataStore.getCardDetailsJson();
        String remoteCardJson = CardDataStore.getCardJson();
        remoteCard = gson.fromJson(remoteCardJson, GetCardDetailClient.class);
        CardDetails remoteCardDetails = gson.fromJson(remoteCardDetailsJson, CardDetails.class);

        localCardImage1 = (ImageView) rootView.findViewById(R.id.card1_image1);
        localCardCheck1 = (ImageView) rootView.findViewById(R.id.local_card_check1);
        localCardImage2 = (ImageView) rootView.findViewById(R.id.card1_image2);
        localCardCheck2 = (ImageView) rootView.findViewById(R.id.local_card_check2);

        remoteCardImage1 = (ImageView) rootView.findViewById(R.id.card2_image1);
        remoteCardCheck1 = (ImageView) rootView.findViewById(R.id.remote_card_check1);
        remoteCardImage2 = (ImageView) rootView.findViewById(R.id.card2_image2);
        remoteCardCheck2 = (ImageView) rootView.findViewById(R.id.remote_card_check2);

        localBalanceText1 = (CustomTextView) rootView.findViewById(R.id.local_balance_text1);
        localBalanceText2 = (CustomTextView) rootView.findViewById(R.id.local_balance_text2);
        remoteBalanceText1 = (CustomTextView) rootView.findViewById(R.id.remote_balance_text1);
        remoteBalanceText2 = (CustomTextView) rootView.findViewById(R.id.remote_balance_text2);
        // A single currency label from CountryCache is used for both cards.
        String cardCurrency = CountryCache.getCurrency();

        if (localCard != null) {
            String artworkUrl = localCard.getArtworkURL();
            ImageLoader.loadImage(activity, artworkUrl, R.drawable.placeholder2, localCardImage1, this);
            // The tag carries the card's details, which the selection methods read back as the
            // source or destination.
            localCardImage1.setTag(localCardDetails);
            localCardImage1.setOnClickListener(this);
            String locale = LocaleHelper.getLocale();
            // Under the ar-KW locale the currency follows the amount; under any other locale it
            // comes first.
            if ("ar-KW".equals(locale)) {
                localBalanceText1.setText(AppUtils.formatAmount(localCard.getBalance()) + " " + cardCurrency);
            } else {
                localBalanceText1.setText(cardCurrency + " " + AppUtils.formatAmount(localCard.getBalance()));
            }
            // The same artwork is loaded into the second copy of the card.
            ImageLoader.loadImage(activity, artworkUrl, R.drawable.placeholder2, localCardImage2, this);
            localCardImage2.setTag(localCardDetails);
            localCardImage2.setOnClickListener(this);
            if ("ar-KW".equals(locale)) {
                localBalanceText2.setText(AppUtils.formatAmount(localCard.getBalance()) + " " + cardCurrency);
            } else {
                localBalanceText2.setText(cardCurrency + " " + AppUtils.formatAmount(localCard.getBalance()));
            }
        }

        if (remoteCard != null) {
            String artworkUrl = remoteCard.getArtworkURL();
            ImageLoader.loadImage(activity, artworkUrl, R.drawable.placeholder2, remoteCardImage1, this);
            // Both remote copies carry remoteCardDetails; requestTransfer compares the selection
            // against this tag to choose the amount.
            remoteCardImage1.setTag(remoteCardDetails);
            remoteCardImage1.setOnClickListener(this);
            String locale = LocaleHelper.getLocale();

            if ("ar-KW".equals(locale)) {
                remoteBalanceText1.setText(AppUtils.formatAmount(remoteCard.getBalance()) + " " + cardCurrency);
            } else {
                remoteBalanceText1.setText(cardCurrency + " " + AppUtils.formatAmount(remoteCard.getBalance()));
            }

            ImageLoader.loadImage(activity, artworkUrl, R.drawable.placeholder2, remoteCardImage2, this);
            remoteCardImage2.setTag(remoteCardDetails);
            remoteCardImage2.setOnClickListener(this);
            if ("ar-KW".equals(locale)) {
                remoteBalanceText2.setText(AppUtils.formatAmount(remoteCard.getBalance()) + " " + cardCurrency);
            } else {
                remoteBalanceText2.setText(cardCurrency + " " + AppUtils.formatAmount(remoteCard.getBalance()));
            }

        }

        transferButton = (CustomButton) rootView.findViewById(R.id.transfer_btn);
        transferButton.setOnClickListener(this);
        cancelButton = (CustomButton) rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        localCardLayout1 = (RelativeLayout) rootView.findViewById(R.id.local_card_layout1);
        remoteCardLayout2 = (RelativeLayout) rootView.findViewById(R.id.remote_card_layout2);
        remoteCardLayout1 = (RelativeLayout) rootView.findViewById(R.id.remote_card_layout1);
        localCardLayout2 = (RelativeLayout) rootView.findViewById(R.id.local_card_layout2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a TransferCardActivity; FinishHandler and
        // every dialog rely on this field.
        this.activity = (TransferCardActivity) getActivity();
    }

    /**
     * Builds and sends the TRANSFER_BALANCE request, whose reply comes back through eventNotify.
     * It reads selectedCardDetails and otherCardDetails, so a card tap must come first.
     */
    private void requestTransfer() {
        // The current customer's card is always the loyalty card, whichever card is the source.
        String cardFrom = localCardDetails.getCardNumber();
        cardFrom = Encryptor.getInstance().encrypt(cardFrom.getBytes());
        // The amount is the full balance of the source. If the selection matches the remote tag
        // and the remote balance is 25.0, then 25.0 is sent; otherwise the loyalty balance is
        // used. It stays 0 when that card is null.
        float transferAmount = 0;
        if (selectedCardDetails.equals(remoteCardImage2.getTag())) {
            if (remoteCard != null)
                transferAmount = remoteCard.getBalance();
        } else {
            if (localCard != null)
                transferAmount = localCard.getBalance();
        }

        // Each card number is encrypted, and its PIN too unless blank; a blank PIN goes through
        // unchanged.
        CardDetails fromCard = new CardDetails();
        String pin = selectedCardDetails.getPin();
        if (!StringUtil.isBlank(pin)) {
            pin = Encryptor.getInstance().encrypt(pin.getBytes());
        }
        String cardNo = selectedCardDetails.getCardNumber();
        cardNo = Encryptor.getInstance().encrypt(cardNo.getBytes());
        fromCard.setCardNumber(cardNo);
        fromCard.setPin(pin);

        CardDetails toCard = new CardDetails();
        pin = otherCardDetails.getPin();
        if (!StringUtil.isBlank(pin)) {
            pin = Encryptor.getInstance().encrypt(pin.getBytes());
        }
        cardNo = otherCardDetails.getCardNumber();
        cardNo = Encryptor.getInstance().encrypt(cardNo.getBytes());
        toCard.setCardNumber(cardNo);
        toCard.setPin(pin);

        // The currency code comes from DeviceInfo, not from CountryCache, which supplies the
        // displayed balances.
        String currencyCode = DeviceInfo.getCurrencyCode();

        TransferBalanceRequest transferRequest = new TransferBalanceRequest();
        transferRequest.setCurrentCustomerCardNumber(cardFrom);
        transferRequest.setFromCard(fromCard);
        transferRequest.setToCard(toCard);
        transferRequest.setTransferAmount(transferAmount);
        transferRequest.setCurrencyCode(currencyCode);
        // Progress shows here and is dismissed at the start of eventNotify when the next bus event
        // arrives.
        activity.showProgress(getResources().getString(R.string.please_wait));
        Operation op = new Operation(OperationType.TRANSFER_BALANCE, new Object[]{transferRequest});
        WebServices.getInstance().sendRequest(op);
    }

    /**
     * Error code 0 counts as success: the profile is fetched again and a CardAdd event goes to
     * both analytics trackers. Any other code shows the server's error title and text with one OK
     * button.
     */
    private void handleTransferResponse(Operation operation) {
        if (operation.getErrorCode() == 0) {
            requestCustomerDetails();
            AnalyticsTracker.getInstance(getActivity()).logEvent("CardAdd");
            ((StarbucksApplication) StarbucksApplication.appContext).getTracker(StarbucksApplication.TrackerType.APP_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Events")
                            .setAction("CardAdd")
                            .build());
        } else {
            int[] buttons = new int[]{R.string.ok};
            AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttons, 6, true);
        }
    }

    /**
     * Sends the USER operation for the device's country; the reply comes back through eventNotify,
     * which passes it to handleCustomerResponse.
     */
    private void requestCustomerDetails() {
        GetCustomerAPIRequest customerRequest = new GetCustomerAPIRequest();
        customerRequest.setCountryCode(DeviceInfo.getCountryCode());
        activity.showProgress(getResources().getString(R.string.please_wait));
        Operation op = new Operation(OperationType.USER, new Object[]{customerRequest});
        WebServices.getInstance().sendRequest(op);
    }

    /**
     * On success it saves the fresh profile and card, broadcasts the card, and then closes the
     * screen; on failure it shows the error and the screen stays open.
     */
    private void handleCustomerResponse(Operation operation) {
        if (operation.getErrorCode() == 0) {
            // This local variable shadows the remoteCard field, so the field is not updated here.
            GetCardDetailClient remoteCard = null;
            GetCustomerAPIResponse getCustomerAPIResponse = (GetCustomerAPIResponse) ResponseUtil.getResponse(operation);
            if (getCustomerAPIResponse != null) {
                UserProfileDao.saveCustomerProfile(getCustomerAPIResponse);
                remoteCard = getCustomerAPIResponse.getCardDetails();
                if (remoteCard != null)
                    LoyaltyCardDao.insertLoyaltyCard(remoteCard);
            }
            // The event is posted even when the response or its card is null, with null as the
            // payload.
            StarbucksApplication.postEvent(7, 6, remoteCard);
            // Finishing goes through the handler's queue, so it runs after this event callback
            // returns.
            postFinishMessage();
        } else {
            int[] buttons = new int[]{R.string.ok};
            AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), buttons, 9, true);
        }
    }

    @Override
    public int eventNotify(int eventID, Object obj) {
        // Every event, handled or not, dismisses the progress first.
        activity.dismissProgress();
        // Returns 2 when this fragment handled the event, and 3 otherwise.
        int result = 3;
        switch (eventID) {
            case 0:
                Operation operation = (Operation) obj;
                // A null payload is ignored, and the method returns the default 3.
                if (operation == null)
                    break;
                // Any other operation type leaves the result at 3.
                switch (operation.operationType) {
                    case OperationType.TRANSFER_BALANCE:
                        handleTransferResponse(operation);
                        result = 2;
                        break;

                    case OperationType.USER:
                        handleCustomerResponse(operation);
                        result = 2;
                        break;
                }
                break;
            case 19:
                result = 2;
                this.getActivity().finish();
                break;
        }
        return result;
    }

    /**
     * Listens on event channels 1 and 2. onDestroy must unregister both, or the bus keeps
     * calling this fragment.
     */
    public void registerListeners() {
        EventBus.getInstance().getOrCreate(1).addObserver(this,
                1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this,
                500);
    }

    /**
     * Removes the fragment from both channels; onDestroy calls it.
     */
    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1)
                .removeObserver(this);
        EventBus.getInstance().getOrCreate(2)
                .removeObserver(this);
    }

    /**
     * Makes the local card the source: the local copy in row 1 and the remote copy in row 2 get
     * checks, the other two copies lose theirs, and both remote layouts fade to half alpha.
     */
    private void selectLocalCard() {
        selectedCardDetails = null;
        otherCardDetails = null;

        localCardCheck1.setVisibility(View.VISIBLE);
        remoteCardCheck2.setVisibility(View.VISIBLE);

        selectedCardDetails = (CardDetails) localCardImage1.getTag();
        otherCardDetails = (CardDetails) remoteCardImage2.getTag();

        localCardCheck2.setVisibility(View.GONE);
        remoteCardCheck1.setVisibility(View.GONE);

        localCardLayout1.setAlpha(1f);
        localCardLayout2.setAlpha(1f);
        remoteCardLayout1.setAlpha(0.5f);
        remoteCardLayout2.setAlpha(0.5f);
    }

    /**
     * Mirror of selectLocalCard: the remote card, read from its copy in row 2, becomes the source,
     * and both local layouts fade.
     */
    private void selectRemoteCard() {
        selectedCardDetails = null;
        otherCardDetails = null;

        localCardCheck2.setVisibility(View.VISIBLE);
        remoteCardCheck1.setVisibility(View.VISIBLE);

        selectedCardDetails = (CardDetails) remoteCardImage2.getTag();
        otherCardDetails = (CardDetails) localCardImage1.getTag();

        localCardCheck1.setVisibility(View.GONE);
        remoteCardCheck2.setVisibility(View.GONE);

        remoteCardLayout2.setAlpha(1f);
        remoteCardLayout1.setAlpha(1f);
        localCardLayout1.setAlpha(0.5f);
        localCardLayout2.setAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        // Re-enabled on every click, whatever view was clicked.
        transferButton.setEnabled(true);
        switch (v.getId()) {
            case R.id.transfer_btn:
                requestTransfer();
                break;
            case R.id.cancel_btn:
                activity.finish();
                break;
            // Tapping the remote copy in row 1 or the local copy in row 2 makes the remote card
            // the source; the other pair selects the local card.
            case R.id.card2_image1:
            case R.id.card1_image2:
                selectRemoteCard();
                break;
            case R.id.card2_image2:
            case R.id.card1_image1:
                selectLocalCard();
                break;
        }
    }

    private void postFinishMessage() {
        // A what of 0 is the only value FinishHandler acts on.
        pendingMessage = Message.obtain(handler, 0);
        pendingMessage.what = 0;
        pendingMessage.sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();

    }

    /**
     * Whether the artwork load finishes or fails, the progress is dismissed.
     */
    @Override
    public void onLoaded() {
        activity.dismissProgress();
    }

    @Override
    public void onFailed() {
        activity.dismissProgress();
    }

    /**
     * Holds the activity weakly, so a pending message does not keep it alive; a what of 0 finishes
     * it and any other what is ignored.
     */
    static class FinishHandler extends Handler {
        private final WeakReference<TransferCardActivity> activityRef;

        public FinishHandler(TransferCardActivity activity) {
            activityRef = new WeakReference<TransferCardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TransferCardActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

}
