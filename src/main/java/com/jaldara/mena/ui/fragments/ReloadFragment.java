/*
 * Runs a screen that either tops up the stored loyalty card or buys a new one, depending on the
 * create_card extra. It first fetches denominations, then payment options; each server reply comes
 * back through eventNotify and is routed by operation type in handleOperation, which starts the
 * next request. On submit it optionally asks for a passcode, fetches card details when reloading,
 * then starts a CyberSource or KNET payment init. CyberSource opens the returned URL with a view
 * intent, while KNET starts KnetPaymentScreen for a result. onActivityResult sets flags that
 * onResume acts on later, and the selection fields and transactionReference carry state between
 * these steps.
 */
package com.jaldara.mena.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.CardRequest;
import com.jaldara.mena.request.bean.DenominationRequest;
import com.jaldara.mena.request.bean.FailureReceiptDataRequest;
import com.jaldara.mena.request.bean.GetNewCard;
import com.jaldara.mena.request.bean.PaymentInitData;
import com.jaldara.mena.request.bean.PaymentInitializeRequest;
import com.jaldara.mena.request.bean.PaymentOptionsRequest;
import com.jaldara.mena.request.bean.ReloadCard;
import com.jaldara.mena.response.bean.CyberSourceInitResponse;
import com.jaldara.mena.response.bean.DenominationResponse;
import com.jaldara.mena.response.bean.FaliurReceiptDataResponse;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.KnetInitialize;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.bean.PaymentOption;
import com.jaldara.mena.response.bean.PaymentOptionClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.KnetPaymentScreen;
import com.jaldara.mena.ui.PasscodeConfirmationActivity;
import com.jaldara.mena.ui.ReloadActivity;
import com.jaldara.mena.ui.components.CheckableLinearLayout;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.SBAmountComponent;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Doubles as the listener for amount picks, option and submit clicks, event bus events and image
 * loads, so it is both the view controller and the network reply handler.
 */
public class ReloadFragment extends Fragment implements SBAmountComponent.AmountCheckListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, EventHandler, ImageLoader.ImageLoadListener {
	/**
	 * Null until the GET_DENOMINATION reply arrives; getPayAmount reads its initial list when
	 * buying a card and its other list when reloading.
	 */
	private DenominationResponse denominations;
	/**
	 * Filled from the GET_PAY_WITH_OPTIONS reply; each entry becomes one checkable row.
	 */
	private PaymentOption[] paymentOptions;
	private SBAmountComponent amountComponent;
	/**
	 * Rows in the same order as paymentOptions; onClick unchecks every row here before checking
	 * the tapped one, so at most one stays checked.
	 */
	private ArrayList<CheckableLinearLayout> optionViews;
	/**
	 * -1 means nothing picked yet; together with selectedDenominationIndex it decides whether the
	 * submit button is enabled.
	 */
	private int selectedPaymentOptionId = -1;
	/**
	 * Index into whichever denomination list getPayAmount uses, set by onAmountChecked.
	 */
	private int selectedDenominationIndex = -1;
	private CustomTextView balanceText;
	private View rootView;
	private final String logTag = getClass().getSimpleName();
	/**
	 * checkoutReady comes from event 16 and verifyAccountPending from launching the passcode
	 * screen, and onResume needs both to continue checkout; finishOnResume and
	 * failureReceiptPending are set in onActivityResult and consumed once in onResume.
	 */
	private boolean checkoutReady, createCard = false, finishOnResume = false, failureReceiptPending = false,
			verifyAccountPending = false;
	/**
	 * transactionReference holds the reference ID or KNET payment id from the most recent
	 * successful payment init, and is what requestFailureReceipt sends.
	 */
	private String cardDesignId, currencyLabel, knetPaymentId, transactionReference, currencyCode;
	private ReloadActivity activity;
	private CustomButton submitButton;
	private int selectedPaymentAction = -1;
	/**
	 * Empty until an option is tapped; submit compares it case-insensitively to CYBERSOURCE and
	 * KNET, so with no match the click does nothing.
	 */
	private String selectedPaymentIdentifier = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Extras can be absent; the NullPointerException from b.getBoolean is then swallowed,
		// leaving createCard false and cardDesignId null, which means reload mode.
		Bundle b = getActivity().getIntent().getExtras();
		try {
			createCard = b.getBoolean("create_card");
			cardDesignId = b.getString("card_design_id");
		} catch (Exception e) {
		}
		// Registered here and removed in onDestroy, so replies still reach the fragment while the
		// passcode or KNET screen is in front.
		registerEventListeners();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// setupViews looks up views inside rootView, so it must run after the inflate;
		// requestDenominations then starts the request chain.
		rootView = inflater.inflate(R.layout.fragment_reload, container, false);
		setupViews();
		requestDenominations();
		return rootView;
	}

	@Override
	public void onResume() {

		// Finishing with 1001 is deferred to here for a successful reload; the failure receipt is
		// requested once after a failed KNET payment, and clearing each flag first stops a repeat
		// on the next resume.
		if (finishOnResume) {
			finishOnResume = false;
			activity.setResult(1001);
			activity.finish();
		} else if (failureReceiptPending) {
			failureReceiptPending = false;
			requestFailureReceipt();
		}
		super.onResume();
		// Both flags must be set: the user came back from the passcode screen and event 16
		// arrived. Clearing them first makes checkout resume only once, using the same split as
		// the submit click: buying goes straight to payment init, reloading fetches card details
		// first.
		if (checkoutReady && verifyAccountPending) {
			checkoutReady = false;
			verifyAccountPending = false;
			if (createCard) {
				requestPaymentInit();
				activity.showProgress(getResources().getString(R.string.progress_processing));
			} else {
				requestCardDetails();
			}
		}

	}

	@Override
	public void onAttach(final Context context) {

		super.onAttach(context);
		// The host must be a ReloadActivity or this cast throws; the field is used everywhere for
		// progress, dialogs and finishing.
		activity = (ReloadActivity) getActivity();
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

	@SuppressWarnings("deprecation")
	private void setupViews() {

		// Cached so denomination labels and the stored card balance use the same symbol.
		currencyLabel = CountryCache.getCurrencySymbol();

		submitButton = (CustomButton) rootView.findViewById(R.id.reload_submit_button);
		submitButton.setOnClickListener(this);
		if (createCard) {
			submitButton.setText(R.string.buy_card);
			CustomTextView headerText = (CustomTextView) rootView.findViewById(R.id.reload_header);
			headerText.setText(R.string.add_amount_footer);
		}

		GetCardDetailClient cardDetail = LoyaltyCardDao.getLoyaltyCard();

		balanceText = (CustomTextView) rootView.findViewById(R.id.balance_text);
		String lang = LocaleHelper.getCurrentLocale();

		// For ar-KW the amount comes before the currency symbol, otherwise after it; this
		// placeholder from the string resource is overwritten below when a card is stored.
		if ("ar-KW".equals(lang)) {
			balanceText.setText(AppUtils.getDecimalPattern(getString(R.string.card_detail_balance)) + " "
					+ CountryCache.getCurrencySymbol());
		} else {
			balanceText.setText(CountryCache.getCurrencySymbol() + " "
					+ AppUtils.getDecimalPattern(getString(R.string.card_detail_balance)));
		}
		// With a stored card the real balance replaces the placeholder, using the same locale
		// ordering.
		if (null != cardDetail) {
			if ("ar-KW".equals(lang)) {
				balanceText.setText(AppUtils.formatAmount(cardDetail.getBalance()) + " "
						+ currencyLabel);
			} else {
				balanceText.setText(currencyLabel + " "
						+ AppUtils.formatAmount(cardDetail.getBalance()));
			}

		}
		// The component reports picks through onAmountChecked.
		amountComponent = (SBAmountComponent) rootView.findViewById(R.id.reload_amount_component);
		amountComponent.setISBAmountCheckChangeListener(this);

	}

	private void requestDenominations() {

		// The progress stays up across this request and the payment options request, and is hidden
		// by whichever of them ends the chain.
		activity.showProgress(getString(R.string.progress_processing));
		DenominationRequest request = new DenominationRequest();
		request.setCountryCode(DeviceInfo.getCountryCode());
		request.setCategoryId(1);
		Operation operation = new Operation(OperationType.GET_DENOMINATION, new Object[] { request });
		// This one goes through sendGetRequest; the reply is handled in the GET_DENOMINATION
		// branch.
		WebServices.getInstance().sendGetRequest(operation);
	}

	private void requestFailureReceipt() {

		activity.showProgress(getResources().getString(R.string.progress_processing));
		FailureReceiptDataRequest request = new FailureReceiptDataRequest();
		// Uses transactionReference, so it only makes sense after a payment init has succeeded.
		request.setPaymentId(transactionReference);
		Operation operation = new Operation(OperationType.CREATE_FAILUR_RECEIPT, new Object[] { request });
		WebServices.getInstance().sendRequest(operation);
	}

	private void requestPaymentInit() {

		PaymentInitializeRequest request = new PaymentInitializeRequest();
		PaymentInitData data = new PaymentInitData();
		data.setCurrencyCode(CountryCache.getCurrencyCode());
		// The feature id is 3 when buying a card and 5 when reloading; requestKnetPaymentInit
		// picks it the same way.
		if (createCard) {
			data.setFeatureId(3);
		} else {
			data.setFeatureId(5);
		}
		data.setPayWith(selectedPaymentOptionId);
		data.setPayAmount(getPayAmount());
		data.setCountryCode(CountryCache.getCountryCode());
		request.setPaymentInitData(data);
		// A purchase carries the chosen design id; a reload carries the encrypted stored card
		// number, and with no stored card the reload part is left out.
		if (createCard) {
			GetNewCard getNewCard = new GetNewCard();
			getNewCard.setCardDesignId(cardDesignId);
			request.setGetNewCard(getNewCard);
		} else {
			GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
			if (card != null) {
				ReloadCard reloadCard = new ReloadCard();
				reloadCard.setCardNumber(Encryptor.getInstance().encrypt(card.getCardNumber().getBytes()));
				request.setReloadCard(reloadCard);
			}
		}
		// Only the CyberSource init sends the device IP address; the KNET request does not.
		request.setAddress(DeviceInfo.getIpAddress());
		Operation operation = new Operation(OperationType.INITIALIZE_PAYMENT_CYBERSOURCE, new Object[] { request });
		WebServices.getInstance().sendRequest(operation);
	}

	private int getPayAmount() {

		// Example: buying with initial list [10, 20, 50] and index 1 gives 20; a null or empty
		// list gives 0 without reading the index.
		List<Integer> list = createCard ? denominations.getInitial() : denominations.getOther();
		return (null != list && list.size() != 0) ? list.get(selectedDenominationIndex) : 0;
	}

	private void requestCardDetails() {

		activity.showProgress(getResources().getString(R.string.progress_processing));
		// With no stored card the request is sent with an empty CardRequest.
		GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
		CardRequest cardRequest = new CardRequest();
		if (card != null) {
			cardRequest.setCardNumber(Encryptor.getInstance().encrypt(card.getCardNumber().getBytes()));
			cardRequest.setCountryCode(DeviceInfo.getCountryCode());
			cardRequest.setExpiryDate(card.getExpiryDate());
			cardRequest.setProductIdentifier(card.getCardDesignId());
		}
		// The reply goes to handleNewCardResponse, which starts the payment init chosen by
		// selectedPaymentIdentifier.
		Operation operation = new Operation(OperationType.GET_CARD_DETAILS, new Object[] { cardRequest });
		WebServices.getInstance().sendRequest(operation);
	}

	@Override
	public int eventNotify(int eventId, Object eventData) {

		// Returns 3 unless handled: 16 marks checkout ready and returns 1, 19 finishes the
		// activity and returns 2, and 0 carries an Operation reply.
		int statusCode = 3;
		switch (eventId) {
		case 16:
			statusCode = 1;
			checkoutReady = true;
			break;
		case 19:
			statusCode = 2;
			activity.finish();
			break;
		case 0:
			handleOperation(eventData);
			break;
		}
		return statusCode;
	}

	private void handleOperation(final Object eventData) {

		Operation operation = (Operation) eventData;

		// Most branches hide the progress first; GET_CARD_DETAILS and a successful
		// GET_DENOMINATION leave it up because another request follows.
		if (operation.getOperationType() == OperationType.GET_PAY_WITH_OPTIONS) {
			activity.hideProgress();
			if (operation.getErrorCode() == 0) {
				PaymentOptionClientResponse response = (PaymentOptionClientResponse) ResponseUtil.getResponse(operation);
				paymentOptions = response.getPaymentOption();
				// Building the option rows inflates views, so it is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						populatePaymentOptions();
					}
				});
			} else {
				int[] btns = { R.string.dialog_button_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
			}
		} else if (operation.getOperationType() == OperationType.GET_CARD_DETAILS) {
			// Progress is handled inside, since success goes on to a payment init request.
			handleNewCardResponse(operation);
		} else if (operation.getOperationType() == OperationType.INITIALIZE_PAYMENT_CYBERSOURCE) {
			activity.hideProgress();
			if (operation.getErrorCode() == 0) {
				CyberSourceInitResponse response = (CyberSourceInitResponse) ResponseUtil.getResponse(operation);
				// Kept so a later failure receipt can refer to this payment.
				transactionReference = response.getReferenceID();
				openCyberSourcePage(response);

				currencyCode = CountryCache.getCurrencyCode();
				// Tracking errors are swallowed, so they cannot break the payment page that is
				// already opening.
				try {
					Product information = new Product()
					 .setName("CheckoutStart")
					 .setCategory("TopUp").setPrice(getPayAmount()).setQuantity(1);

					ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT).setTransactionId(transactionReference);

					HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(information)
							.setProductAction(productAction);

					Tracker tracker = ((StarbucksApplication) StarbucksApplication.appContext)
							.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
					
					// The currency is attached to each of the two hits here, while the KNET branch
					// sets it on the tracker itself, where it also applies to later hits.
					tracker.send(builder.set("&cu", currencyCode).build());
					tracker.send(new HitBuilders.EventBuilder().setCategory("Ecommerce")
							.setAction("Checkout").set("&cu", currencyCode).build());

					AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getActivity());
					Bundle b = new Bundle();
					b.putString("fb_content_type", "TopUp");
					b.putString("fb_currency", currencyCode);
					// The logged value is the same amount sent in the payment init.
					analyticsTracker.logEvent("fb_mobile_initiated_checkout", getPayAmount(), b);

				} catch (Exception e) {

				}
			} else {
				int[] btns = { R.string.dialog_button_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
			}
		} else if (operation.getOperationType() == OperationType.INITIALIZE_PAYMENT_KNET) {
			activity.hideProgress();
			if (operation.getErrorCode() == 0) {
				KnetInitialize response = (KnetInitialize) ResponseUtil.getResponse(operation);
				transactionReference = response.getPaymentId();
				openKnetPaymentScreen(response);

				currencyCode = CountryCache.getCurrencyCode();
				try {
					
					Product information = new Product()
					 .setName("CheckoutStart")
					 .setCategory("TopUp").setPrice(getPayAmount()).setQuantity(1);

					ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT).setTransactionId(transactionReference);

					HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(information)
							.setProductAction(productAction);

					Tracker tracker = ((StarbucksApplication) StarbucksApplication.appContext)
							.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
					tracker.set("&cu", currencyCode); // currency code for the transaction
					tracker.send(builder.build()); // Send measured data to Google Analytics

					AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getActivity());
					Bundle b = new Bundle();
					b.putString("fb_content_type", "TopUp");
					b.putString("fb_currency", currencyCode);
					analyticsTracker.logEvent("fb_mobile_initiated_checkout", getPayAmount(), b);

				} catch (Exception e) {

				}

			} else {
				int[] btns = { R.string.dialog_button_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
			}
		} else if (operation.getOperationType() == OperationType.GET_DENOMINATION) {
			// On success the progress stays up; populateDenominations or the payment options reply
			// hides it.
			if (operation.getErrorCode() == 0) {
				denominations = (DenominationResponse) ResponseUtil.getResponse(operation);
				Log.i(logTag, "");
				populateDenominations();
			} else {
				activity.hideProgress();
				int[] btns = { R.string.dialog_button_ok };
				// The screen finishes right after the error dialog is shown, since nothing can be
				// offered without amounts.
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
				activity.finish();
			}
		} else if (operation.getOperationType() == OperationType.TOPUP) {
			activity.hideProgress();
			// Success returns 1001 and closes the screen; failure sets 1002 but stays open with
			// the error dialog.
			if (operation.getErrorCode() == 0) {
				activity.setResult(1001);
				activity.finish();
			} else {
				activity.setResult(1002);
				int[] btns = { R.string.dialog_button_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
			}

		} else if (operation.getOperationType() == OperationType.CREATE_FAILUR_RECEIPT) {
			activity.hideProgress();
			if (operation.getErrorCode() == 0) {
				// The dialog text is fixed English and lists the reference, payment and track ids
				// from the reply.
				FaliurReceiptDataResponse response = (FaliurReceiptDataResponse) ResponseUtil.getResponse(operation);
				int[] btns = { R.string.dialog_button_ok };
				StringBuilder builder = new StringBuilder();
				builder.append("We are unable to process your payment right now.");
				builder.append("\nRefrence ID: ");
				builder.append(response.getReferenceId());
				builder.append("\nPayment ID: ");
				builder.append(response.getPaymentId());
				builder.append("\nTrack ID: ");
				builder.append(response.getTrackId());
				AppHelper.showDialog(activity, "PAYMENT FAILED", builder.toString(), btns, 7, true);
			} else {
				int[] btns = { R.string.dialog_button_ok };
				AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
			}
		}
	}

	private void populatePaymentOptions() {

		LinearLayout paymentOptionLayout = (LinearLayout) rootView.findViewById(R.id.reload_payment_options_layout);
		// A fresh list each call; the rows are appended to the layout.
		optionViews = new ArrayList<CheckableLinearLayout>();
		if (null != paymentOptions && paymentOptions.length > 0) {
			for (int index = 0; index < paymentOptions.length; index++) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// One inflated row per option, with no parent at inflate time, so layout params
				// are set below.
				CheckableLinearLayout v = (CheckableLinearLayout) inflater.inflate(R.layout.payment_option, null);
				((TextView) v.findViewById(R.id.payment_option_header)).setText(paymentOptions[index]
						.getGatewayName());
				ImageView optionImage = (ImageView) v.findViewById(R.id.payment_option_image);
				String imUrl = paymentOptions[index].getPaymentIcon();
				if (null != imUrl) {
					ImageLoader.loadImage(activity, imUrl, R.color.woodsmoke, optionImage, this);
				}
				ImageView visaIcon = (ImageView) v.findViewById(R.id.payment_option_footer_icon1);
				ImageView masterCardIcon = (ImageView) v.findViewById(R.id.payment_option_footer_icon2);
				// KNET rows hide both footer icons; CyberSource rows load the Visa image into the
				// first icon; other identifiers keep the layout defaults.
				if (paymentOptions[index].getIdentifier().equalsIgnoreCase("KNET")) {
					// KNET
					visaIcon.setVisibility(View.GONE);
					masterCardIcon.setVisibility(View.GONE);
				} else if (paymentOptions[index].getIdentifier().equalsIgnoreCase("CYBERSOURCE")) {
					// CyberSource
					String visaUrl = getString(R.string.card_visa);
					ImageLoader.loadImage(activity, visaUrl, R.color.woodsmoke, visaIcon, this);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.RIGHT;
				v.setLayoutParams(layoutParams);
				// The tag lets onClick read the option's id, action and identifier.
				v.setTag(paymentOptions[index]);
				v.setOnClickListener(this);
				paymentOptionLayout.addView(v);
				optionViews.add(v);
				// A 1dp divider after every row, converted with the display density; at density
				// 2.0 it is 2 pixels tall.
				View line = new View(activity);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
				line.setBackgroundResource(R.color.abbey);
				paymentOptionLayout.addView(line);
			}
			paymentOptionLayout.invalidate();
		}
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {

	}

	@Override
	public void onAmountChecked(final int checkedIndex) {

		// Same enabling rule as onClick, so either order of picking amount and option ends with
		// the button enabled.
		selectedDenominationIndex = checkedIndex;
		if (selectedDenominationIndex != -1 && selectedPaymentOptionId != -1) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	public void registerEventListeners() {
		// Both buses are observed with the value 1000; each sends into eventNotify.
		EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
		EventBus.getInstance().getOrCreate(13)
		.addObserver(this, 1000);
	}

	public void unregisterEventListeners() {

		EventBus.getInstance().getOrCreate(1).removeObserver(this);
		EventBus.getInstance().getOrCreate(13).removeObserver(this);
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		// Tapping an already checked row keeps it checked and leaves the selection fields as they
		// are, so an option cannot be deselected.
		case R.id.payment_option:
			CheckableLinearLayout layout = (CheckableLinearLayout) v;
			if (layout.isChecked()) {
				layout.setChecked(true);
			} else {
				for (CheckableLinearLayout checkableLinearLayout : optionViews) {
					checkableLinearLayout.setChecked(false);
				}
				layout.setChecked(true);
				PaymentOption option = (PaymentOption) v.getTag();
				selectedPaymentOptionId = option.getId();
				selectedPaymentAction = option.getAction();
				selectedPaymentIdentifier = option.getIdentifier();
				if (selectedDenominationIndex != -1 && selectedPaymentOptionId != -1) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
			break;

		case R.id.reload_submit_button:
			// CyberSource with a secured store first shows the passcode screen and continues in
			// onResume; otherwise buying goes straight to payment init and reloading fetches card
			// details first.
			if (selectedPaymentIdentifier.equalsIgnoreCase("CYBERSOURCE")) {
				if (CardDataStore.isSecure()) {
					verifyAccountPending = true;
					Intent passcode = new Intent(activity, PasscodeConfirmationActivity.class);
					passcode.putExtra("VERIFY_ACCOUNT_PASSWORD", true);
					startActivity(passcode);
				} else {
					if (createCard) {
						requestPaymentInit();
						activity.showProgress(getResources().getString(R.string.progress_processing));
					} else {
						requestCardDetails();
					}
				}
			} else if (selectedPaymentIdentifier.equalsIgnoreCase("KNET")) {
				// KNET has no passcode step; reloading still fetches card details before the KNET
				// init.
				if (createCard) {
					activity.showProgress(getResources().getString(R.string.progress_processing));
					requestKnetPaymentInit();
				} else {
					requestCardDetails();
				}
			}
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results for 1001, 1002 and 1003 are mapped onto the activity's own result; anything else
		// goes to the superclass.
		if (requestCode == 201 || requestCode == 204) {
			if (resultCode == 1001) {
				activity.setResult(1001);
				// When buying, the screen closes now; when reloading, closing is deferred to
				// onResume.
				if (createCard) {
					activity.finish();
				} else {
					finishOnResume = true;
				}
			} else if (resultCode == 1002) {
				activity.setResult(1002);
				// Only the KNET request asks for a failure receipt, because transactionReference
				// then holds the KNET payment id that requestFailureReceipt sends; the screen stays
				// open so that onResume can show it.
				if (requestCode == 201) {
					failureReceiptPending = true;
				} else {
					activity.finishWithResult(1002);
				}
			} else if (resultCode == 1003) {
				activity.setResult(1003);
				activity.finishWithResult(1003);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	private void openCyberSourcePage(CyberSourceInitResponse csInitialize) {

		// Started without a result code, so no result for this page comes back through
		// onActivityResult.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(csInitialize.getUrl())));

	}

	@Override
	public void onLoaded() {

	}

	@Override
	public void onFailed() {

	}

	private void openKnetPaymentScreen(final KnetInitialize knetInitialize) {

		// The extras give the KNET screen the URL, payment id, amount and top-up flag, plus
		// create_card when buying.
		knetPaymentId = knetInitialize.getPaymentId();
		Intent kNetPayIntent = new Intent(activity, KnetPaymentScreen.class);
		kNetPayIntent.putExtra("url", knetInitialize.getUrl());
		kNetPayIntent.putExtra("paymentId", knetInitialize.getPaymentId());
		kNetPayIntent.putExtra("amount", getPayAmount());
		kNetPayIntent.putExtra("isTopUp", true);
		if (createCard) {
			kNetPayIntent.putExtra("create_card", true);
		}
		// Request code 201 routes the outcome to onActivityResult, where 1002 leads to a failure
		// receipt.
		startActivityForResult(kNetPayIntent, 201);

	}

	private void handleNewCardResponse(Operation operation) {

		if (operation.getErrorCode() == 0) {
			NewCardClientResponse response = (NewCardClientResponse) ResponseUtil.getResponse(operation);
			String status = response.getStatus();
			// The status is compared case-insensitively to the success string resource; on a match
			// the progress stays up while the chosen payment init runs.
			if (status.equalsIgnoreCase(getString(R.string.success))) {
				if (selectedPaymentIdentifier.equalsIgnoreCase("KNET")) {
					requestKnetPaymentInit();
				} else if (selectedPaymentIdentifier.equalsIgnoreCase("CYBERSOURCE")) {
					requestPaymentInit();
				}
			} else {
				activity.hideProgress();
				int[] btns = { R.string.dialog_button_ok };
				// A non-success status gets the card purchase failure dialog, not the server's own
				// text.
				String title = getString(R.string.card_buy_failed_title);
				String message = getString(R.string.card_buy_failed);
				AppHelper.showDialog(activity, title, message, btns, 7, true);
			}
		} else {
			activity.hideProgress();
			int[] btns = { R.string.dialog_button_ok };
			AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btns, 7, true);
		}
	}

	private void requestKnetPaymentInit() {

		PaymentInitializeRequest request = new PaymentInitializeRequest();
		PaymentInitData data = new PaymentInitData();
		data.setCurrencyCode(CountryCache.getCurrencyCode());
		if (createCard) {
			data.setFeatureId(3);
		} else {
			data.setFeatureId(5);
		}
		data.setPayWith(selectedPaymentOptionId);
		data.setPayAmount(getPayAmount());
		data.setCountryCode(CountryCache.getCountryCode());
		request.setPaymentInitData(data);
		if (createCard) {
			GetNewCard getNewCard = new GetNewCard();
			getNewCard.setCardDesignId(cardDesignId);
			request.setGetNewCard(getNewCard);
		} else {
			GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
			if (card != null) {
				ReloadCard reloadCard = new ReloadCard();
				reloadCard.setCardNumber(Encryptor.getInstance().encrypt(card.getCardNumber().getBytes()));
				request.setReloadCard(reloadCard);
			}
		}
		// The same payload as requestPaymentInit without the IP address; the reply goes to the
		// KNET branch of handleOperation.
		Operation operation = new Operation(OperationType.INITIALIZE_PAYMENT_KNET, new Object[] { request });
		WebServices.getInstance().sendRequest(operation);
	}

	private void populateDenominations() {

		List<Integer> list;
		// Without the amount component there is nowhere to show amounts, so the progress is hidden
		// and the chain stops.
		if (null == amountComponent) {
			activity.hideProgress();
			return;
		}
		if (createCard) {
			list = denominations.getInitial();
			if (null != list) {
				// indexOf gives -1 when the default is not in the list; for [10, 20, 50] with
				// default 20 it gives 1.
				int index = list.indexOf(denominations.getDefaultDenomination());
				amountComponent.setIndexToCheck(index);
			}
		} else {
			list = denominations.getOther();
		}
		// A missing or empty list stops the chain here, so no payment options are requested and
		// the progress is hidden.
		if (null == list || list.size() == 0) {
			activity.hideProgress();
			return;
		}
		int index = list.indexOf(denominations.getDefaultDenomination());
		amountComponent.setIndexToCheck(index);
		String label[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {

			// With currency label $ and amount 20, ar-KW gives "20 $" and other locales "$ 20".
			if ("ar-KW".equals(LocaleHelper.getCurrentLocale())) {
				label[i] = Integer.toString(list.get(i)) + " " + currencyLabel;
			} else {
				label[i] = currencyLabel + " " + Integer.toString(list.get(i));
			}
		}
		amountComponent.setLabels(label);
		// Continuing the chain; the progress is hidden when the payment options reply arrives.
		requestPaymentOptions();
	}

	private void requestPaymentOptions() {

		PaymentOptionsRequest request = new PaymentOptionsRequest();
		// The reply is handled in the GET_PAY_WITH_OPTIONS branch, which builds the option rows.
		request.setCountryCode(DeviceInfo.getCountryCode());
		Operation operation = new Operation(OperationType.GET_PAY_WITH_OPTIONS, new Object[] { request });
		WebServices.getInstance().sendRequest(operation);
	}
}
