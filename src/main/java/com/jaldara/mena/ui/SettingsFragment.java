/*
 * Builds the settings screen inside SettingsActivity. onCreateView inflates the layout and wires
 * the rows' click listeners to onClick, and for signed-in users it also shows the account rows and
 * requests the customer profile. Server calls go out as Operation objects through WebServices.
 * Their results come back through eventNotify, which hides the progress indicator and routes each
 * result by operation type to a handler method that stores data in the DAOs and updates the views.
 * Progress display is delegated to the attached SettingsActivity's handler. Bus listeners are
 * added in onCreateView and removed in onDestroy.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.request.bean.LogOut;
import com.jaldara.mena.request.bean.UpdateRequest;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CountryCache;
import app.util.DeviceInfo;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.CardDataStore;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.NewCardState;
import app.util.NotificationHelper;
import app.util.UserProfileDao;

public class SettingsFragment extends Fragment implements View.OnClickListener,
		EventHandler {

	/**
	 * Read only in onCreateView, so it must be set before the view is created to have any effect.
	 */
	private boolean showProgress = false;

	public void setShowProgress(boolean show) {
		this.showProgress = show;
	}

	/**
	 * Read in onCreateView; false skips the email and loyalty row setup and the profile request.
	 */
	private boolean signedIn = false;

	/**
	 * Set by SettingsActivity from its isSignedIn extra; onCreateView shows the account rows from it.
	 */
	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	private SettingsActivity activity;
	private View rootView;
	/**
	 * Static, so it is shared by all instances; it is replaced each time onCreateView runs and is
	 * used to move view updates onto the thread that created the view.
	 */
	private static Handler handler;
	
	private CustomTextView titleView;

	/**
	 * Request code for the language picker; onActivityResult reacts only to this code together
	 * with RESULT_OK.
	 */
	private final int LANGUAGE_SETTINGS_REQUEST_CODE = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// onAttach has already run at this point, so the activity reference that
		// showProgressDialog needs is set.
		if (showProgress) {
			String loadingMessage = getResources().getString(
					R.string.general_message_loading);
			showProgressDialog(loadingMessage);
		}
		
		rootView = inflater.inflate(R.layout.fragment_setting_layout,
				container, false);
		
		// Created on the UI thread here, so Runnables that response handlers post to it change
		// views on that thread.
		handler = new Handler();

		/* Version Row */
		setupVersionText(rootView);

		/* Deactivate Row */
		setupDeactivateRow(rootView);

		/* Close Account Row */
		setupCloseAccountRow(rootView);

		/* Change Password Row */
		setupChangePasswordRow(rootView);
		
		/* Language Row */
		String locale = LocaleHelper.getSavedLocale();
		// Falls back to the current locale when none has been saved; initLanguageRow adds a final
		// default for null.
		if (locale == null) 
			locale = LocaleHelper.getCurrentLocale();
		
		initLanguageRow(rootView, locale);

		// Show email and logout fields for logged in users only.
		if (signedIn) {
			/* Email Address Row */
			setupEmailRow(rootView);
			
			//Loyalty Program Row;
			setupLoyaltyRow();
			
			/* Fetch logged in user information */
			fetchCustomerInfo();
		}

		// Subscribes this fragment to the bus channels whose events reach eventNotify; they stay
		// registered until onDestroy.
		registerEventListeners();

		/* Google tracker for tracking  screen view*/
		Tracker mTracker = ((StarbucksApplication)getActivity().getApplication()).getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
		mTracker.setScreenName("SettingsView");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the loyalty status each time the fragment resumes, so a change made on another
		// screen, such as the passcode settings started from eventNotify, shows on return.
		updateLoyaltyStatusText();
	}

	private void initLanguageRow(View rootView, String locale) {
		if (locale == null) {
			locale = "en-US";
		}

		final View languageRootRow = rootView.findViewById(R.id.rootLanguage);
		languageRootRow.setOnClickListener(this);

		final CustomTextView languageText = (CustomTextView) rootView
				.findViewById(R.id.languageText);
		// Only the exact string "ar-KW" selects the Arabic label; any other locale, including "ar"
		// alone, shows English.
		if (locale.equals("ar-KW")) {
			languageText.setText(R.string.language_arabic);
		} else {
			languageText.setText(R.string.language_english);
		}
	}

	private void showProgressDialog(String loadingMessage) {
		// Does nothing once detached, because onDetach clears activity.
		if (activity != null) {
			// What 100 asks the activity handler to show progress, with the text as obj. What 101,
			// sent from dismissProgressDialog, hides it.
			Message message = activity.handler.obtainMessage(
					100, loadingMessage);
			activity.handler.sendMessage(message);
		}
	}

	private void fetchCustomerInfo() {

		GetCustomerAPIRequest getCustomerAPIRequest = new GetCustomerAPIRequest();
		// The country code comes from DeviceInfo here, while subscription updates take it from
		// CountryCache.
		getCustomerAPIRequest.setCountryCode(DeviceInfo.getCountryCode());

		// Operation type 43 is the value eventNotify matches to route the answer to
		// handleCustomerResponse.
		Operation operation = new Operation(43,
				new Object[] { getCustomerAPIRequest });

		WebServices.getInstance().sendRequest(operation);

	}

	private void handleCustomerResponse(Operation operation) {
		// A zero error code means success; any other code shows the server's error title and text
		// in a one-button dialog.
		if (operation.getErrorCode() == 0) {
			/* Handle successful Response */
			GetCustomerAPIResponse response = (GetCustomerAPIResponse) ResponseUtil
					.getResponse(operation);
			if (response != null) {

				// Profile and card are stored before the views refresh, because updateCardSection
				// and showRegistrationDate read LoyaltyCardDao, not the response.
				UserProfileDao.saveCustomerProfile(response);

		               // A card is stored only when the response carries one; without it
		               // LoyaltyCardDao keeps what it already held, and that drives the card and
		               // registration rows.
		               GetCardDetailClient loyaltyCard = response.getCardDetails();
		               if(loyaltyCard != null) {
		            	   LoyaltyCardDao.insertLoyaltyCard(loyaltyCard);
		               }
			}

			// Runs even when the body could not be read (response null), so the header, sign-out
			// button and card rows are still set up.
			refreshViewsAfterLoad(response);
		} else {
			// Handle Error Response
			int actions[] = { R.string.dialog_ok_button_title };
			AppHelper.showDialog(activity, operation.getErrorTitle(),
					operation.getError(), actions,
					9, true);
		}
	}

	private void refreshViewsAfterLoad(
			final GetCustomerAPIResponse response) {
		// Posting to the handler made in onCreateView runs these view changes on the UI thread,
		// whichever thread delivered the response.
		handler.post(new Runnable() {
			@Override
			public void run() {
				rootView.findViewById(R.id.headerTitleBar).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.txtLabelforSectionOne)
						.setVisibility(View.VISIBLE);
				setupDialogRow(response);
				// Without a readable body the subscription rows are left as they are.
				if (response != null)
					setupSubscriptionCheckboxes(response);
				showRegistrationDate(response);
				setupSignOutButton();
				updateCardSection(response);
			}
		});
	}

	private void updateCardSection(GetCustomerAPIResponse response) {
	      View report = rootView.findViewById(R.id.rowReportLostOrStolen);
	      // Decided from the stored card, not from the response. With a card, the report-lost row
	      // is shown and clickable and the add-card button is hidden; without one, the reverse.
	      if (LoyaltyCardDao.hasLoyaltyCard()) {
	    	  report.setVisibility(View.VISIBLE);
	    	  report.setOnClickListener(this);
	    	  rootView.findViewById(R.id.buttonAddCardv2).setVisibility(View.GONE);
	      }
	      else {
	    	  report.setVisibility(View.GONE);
	    	  rootView.findViewById(R.id.buttonAddCardv2).setVisibility(View.VISIBLE);
	      }
	}
	
	private void setupLoyaltyRow() {
		CustomTextView itemContainer = (CustomTextView) rootView
				.findViewById(R.id.txtLabelforSectionLoyaltyCard);
		itemContainer.setVisibility(View.VISIBLE);

		RelativeLayout loyaltyContainer = (RelativeLayout) rootView.findViewById(R.id.rootLoyalty);
		loyaltyContainer.setVisibility(View.VISIBLE);
		loyaltyContainer.setEnabled(true);
		loyaltyContainer.setClickable(true);
		loyaltyContainer.setOnClickListener(this);
		
	    CustomTextView loyaltyStatus = (CustomTextView) rootView.findViewById(R.id.txtLoyaltyStatus);
	    // isSecure picks the on or off label; updateLoyaltyStatusText repeats this check on every
	    // resume.
	    if(CardDataStore.isSecure()) {
	    	loyaltyStatus.setText(getString(R.string.account_loyalty_on_label));
	    }
	    else {
	    	loyaltyStatus.setText(getString(R.string.account_loyalty_off_label));
	    }
	}

	private void updateLoyaltyStatusText() {
		CustomTextView loyaltyStatus = (CustomTextView) rootView.findViewById(R.id.txtLoyaltyStatus);
	    if(CardDataStore.isSecure()) {
	    	loyaltyStatus.setText(getString(R.string.account_loyalty_on_label));
	    }
	    else {
	    	loyaltyStatus.setText(getString(R.string.account_loyalty_off_label));
	    }
	}

	private void setupSignOutButton() {
		// The sign-out button gets its listener only after the profile response is handled, so
		// before that a tap on it does nothing.
		rootView.findViewById(R.id.buttonSignOut).setOnClickListener(this);
	}

	private void setupDialogRow(GetCustomerAPIResponse bean) {
		rootView.findViewById(R.id.containerregistration).setOnClickListener(
				this);
	}

	private void showRegistrationDate(GetCustomerAPIResponse response) {
        // With no stored card the whole registration row is hidden. Otherwise the card's
        // registration date goes through formatExpiryDate, which yields null for any value that is
        // not four characters long.
        if(LoyaltyCardDao.hasLoyaltyCard())
        {
        	/* Registration Date */
    		CustomTextView expiryDate = (CustomTextView) rootView.findViewById(R.id.registeredDateText);
        	expiryDate.setText(formatExpiryDate(LoyaltyCardDao.getLoyaltyCard().getRegistrationDate()));
        }
        else
        {
        	View itemContainer = rootView.findViewById(R.id.rowRegistration);
        	itemContainer.setVisibility(View.GONE);
        }
    }
    private String formatExpiryDate(String str)
    {
    	if(str != null)
    	{
    		// Only a four-character value is reformatted, by swapping its halves around a slash:
    		// "0927" gives "27" + '/' + "09" = "27/09". Null or any other length returns null.
    		if(str.length() == 4)
    		{
    			return str.substring(2,4) + '/' + str.substring(0,2);
    		}
    	}
    	return null;
    }
	
	private void setupSubscriptionCheckboxes(
			GetCustomerAPIResponse response) {
		/* PreferenceSection Row */
		boolean preferenceNews = Boolean.parseBoolean(response
				.getSubscriptionForNews());
		setupNewsCheckbox(rootView, preferenceNews);

		boolean preferencePartner = Boolean.parseBoolean(response
				.getSubscriptionForPartnersNewsAndPromotion());
		setupPartnersCheckbox(rootView, preferencePartner);

		// The preference section label is shown only after both rows have been set.
		rootView.findViewById(R.id.txtLabelforSectionPreference)
				.setVisibility(View.VISIBLE);
	}

	private void setupNewsCheckbox(View rootView, boolean preferenceNews) {
		// News checkbox row
		final View rowNews = rootView
				.findViewById(R.id.containerNewsAndPromotion);
		rowNews.setVisibility(View.VISIBLE);
		rowNews.setOnClickListener(this);
		CheckBox cb = (CheckBox) rowNews.findViewById(R.id.cb_switchNews);
		// Only the row carries the click listener; toggleNewsSubscription reads this box and sends
		// the opposite value.
		cb.setChecked(preferenceNews);
	}

	private void setupPartnersCheckbox(View rootView, boolean preferencePartner) {
		// Partner checkbox row
		final View rowPartner = rootView
				.findViewById(R.id.containerPartnerNewsAndPromotion);
		rowPartner.setVisibility(View.VISIBLE);
		rowPartner.setOnClickListener(this);
		CheckBox partnerCb = (CheckBox) rowPartner
				.findViewById(R.id.cb_switchPartner);
		partnerCb.setChecked(preferencePartner);
	}

	private void setupChangePasswordRow(View rootView) {
		rootView.findViewById(R.id.rowChangePassword).setOnClickListener(this);
	}

	private void setupCloseAccountRow(View rootView) {
		rootView.findViewById(R.id.rowCloseAccount).setOnClickListener(this);
	}

	private void setupDeactivateRow(View rootView) {
		rootView.findViewById(R.id.rowDeactivate).setOnClickListener(this);
	}

	private void setupVersionText(View rootView) {
		final CustomTextViewFont versionText = (CustomTextViewFont) rootView
				.findViewById(R.id.versionNumber);
		String appVersion = DeviceInfo.getAppVersion(getActivity());
		// The version string resource is a format pattern that receives the app version as its
		// argument.
		versionText.setText(String.format(getResources().getString(
				R.string.settings_version), appVersion));
	}

	private void setupEmailRow(View rootView) {
		this.titleView = (CustomTextView) rootView.findViewById(R.id.languageTextView);
				
		// Email Address Section
		View emailAddressRow = rootView.findViewById(R.id.rowLogout);
		
		// The row is enabled and visible only when CardDataStore reports a signed-in user;
		// otherwise it is hidden and the title is dimmed to half opacity. The listener is attached
		// either way.
		if (CardDataStore.isSignedIn()) {
			titleView.setAlpha((float) 1.0);
			emailAddressRow.setEnabled(true);
			emailAddressRow.setVisibility(View.VISIBLE);
		} else {
			titleView.setAlpha((float) 0.5);
			emailAddressRow.setEnabled(false);
			emailAddressRow.setVisibility(View.GONE);
		}
		
		emailAddressRow.setOnClickListener(this);
		
		final CustomTextViewFont emailView = (CustomTextViewFont) rootView
				.findViewById(R.id.userEmailText);
		LoginClientResponse profile = UserProfileDao.getUserProfile();
		// With no saved profile the email field is set to an empty string.
		if (profile != null) {
			emailView.setText(profile.getEmailAddress());
		} else
			emailView.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rowDeactivate:
			// Deactivate and change password both check connectivity first and, when offline, show
			// alert 25 instead of opening their web page.
			if (!StarbucksApplication.isNetworkAvailable()) {
				AppHelper.showAlert(getActivity(), 25);
			} else {
				showDeactivateDialog();
			}
			break;

		case R.id.rowCloseAccount:
			showCloseAccountDialog();
			break;

		case R.id.rowChangePassword:

			// If network is not present then do not open the dialog.
			if (!StarbucksApplication.isNetworkAvailable()) {
				AppHelper.showAlert(getActivity(), 25);
			} else {
				showChangePasswordDialog();
			}

			break;

		case R.id.rowLogout:
			showSignOutConfirmDialog();
			break;
		case R.id.buttonSignOut:
			// The confirmation dialog is given the id 13; eventNotify later compares the data of
			// event 1001 against 13 and then opens dialog type 15.
			int buttons[] = { R.string.dialog_button_title_signOut, R.string.dialog_ok_button_title };
			AppHelper.showDialog(activity, getResources().getString(R.string.setting_txt_sign_out),
					getResources().getString(
							R.string.result_confirmation_signout), buttons,
					13, false);
			break;
		case R.id.containerregistration:
			Intent intentDialog = new Intent(getActivity(),DialogBackgroundActivity.class);
			intentDialog.putExtra("dialog_type", 9);
			startActivity(intentDialog);
			break;
		case R.id.containerNewsAndPromotion:
			toggleNewsSubscription();
			break;
		case R.id.containerPartnerNewsAndPromotion:
			togglePartnersSubscription();
			break;
		case R.id.rootLanguage:
			final Intent languageIntent = new Intent(getActivity(),
					LanguageSelectionActivity.class);
			// Started for a result so that onActivityResult can refresh the language label.
			this.startActivityForResult(languageIntent, LANGUAGE_SETTINGS_REQUEST_CODE);
			break;
		case R.id.rootLoyalty:
		    openLoyaltyDialog();
		    break;
		case R.id.rowReportLostOrStolen:
			// Clears the shared static flag before starting the report screen.
			NewCardState.isNewCard = false;
			Intent intent = new Intent(getActivity(), ReportLostActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check if the request code is same as what is passed
		if (requestCode == LANGUAGE_SETTINGS_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// Relabels the language row from the saved locale once the picker returns RESULT_OK; a
			// canceled result leaves the label unchanged.
			String locale = LocaleHelper.getSavedLocale();
			if (locale == null) 
				locale = LocaleHelper.getCurrentLocale();
			initLanguageRow(rootView, locale);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void openLoyaltyDialog() {
	     Activity activity = getActivity();
	     if(activity != null) {
				// When isSecure is true, dialog type 12 opens directly. Otherwise a warning dialog
				// with id 20 is shown, and eventNotify starts PasscodeSettingActivity when event
				// 1001 reports 20.
				if(CardDataStore.isSecure()) {
	    		    Intent intent =  new Intent(activity, DialogBackgroundActivity.class);
	    			intent.putExtra("dialog_type", 12);
	    			startActivity(intent);
	    		}
	    		else {
	    			int actions[] = { R.string.dialog_button_title_signOut, R.string.dialog_ok_button_title };
	    			AppHelper.showDialog(activity, activity.getString(R.string.loyalty_off_warning_title), 
	    					activity.getString(R.string.loyalty_off_warning_text), actions,
	    					20, true);
	    			
	    		}
	     }
	}
	
	private void togglePartnersSubscription() {
		final long customerId =  CardDataStore.getCustomerId();
		// Loads the cached profile by the customer id turned into a string, and builds the update
		// request from it.
		final GetCustomerAPIResponse response = UserProfileDao.getCustomerProfile("" + customerId);
		final UpdateRequest request = AppHelper.buildUpdateRequest(customerId, response);
		
		final CheckBox partnerCb = (CheckBox) rootView
				.findViewById(R.id.cb_switchPartner);
		
		// The checkbox still shows the current value, so the request carries its negation: checked
		// (true) sends false. The box itself changes only in handleUpdateResponse, after the
		// server accepts.
		final boolean checked = partnerCb.isChecked();
		request.setSubscriptionForPartnersNewsAndPromotion(!checked);
		// The profile gets the same value as text so that, on success, it can be saved and both
		// boxes redrawn from it.
		response.setSubscriptionForPartnersNewsAndPromotion(Boolean.toString(request.getSubscriptionForPartnersNewsAndPromotion()));
		
		sendSubscriptionUpdate(request, response);
	}
	
	private void sendSubscriptionUpdate(final UpdateRequest request,
			final GetCustomerAPIResponse response) {
		// show progress
		String loadingMessage = getResources().getString(R.string.general_message_updating);
		showProgressDialog(loadingMessage);

		String countryCode = CountryCache.getCountryCode();
		// Parameter order matters: handleUpdateResponse reads the profile back from index 1.
		Operation operation = new Operation(47,
				new Object[] { request , response, countryCode});
		WebServices.getInstance().sendPutRequest(operation);
	}

	private void toggleNewsSubscription() {
		final long customerId =  CardDataStore.getCustomerId();
		final GetCustomerAPIResponse response = UserProfileDao.getCustomerProfile("" + customerId);
		final UpdateRequest request = AppHelper.buildUpdateRequest(customerId, response);

		final CheckBox cb = (CheckBox) rootView
				.findViewById(R.id.cb_switchNews);
		
		// Same pattern as the partner toggle: the request carries the opposite of the box's
		// current state, and the box is redrawn only after a successful reply.
		final boolean checked = cb.isChecked();
		request.setSubscriptionForNews(!checked);
		response.setSubscriptionForNews(Boolean.toString(request.getSubscriptionForNews()));
		
		sendSubscriptionUpdate(request, response);
	}

	private void showChangePasswordDialog() {
		AppHelper.showWebPage(getActivity(),
				R.string.reset_change_password_object,
				R.string.reset_change_password_message);
	}

	private void showSignOutConfirmDialog() {

		int actions[] = { R.string.dialog_button_title_signOut,
				R.string.dialog_title_signOut };
		AppHelper
				.showDialog(
						getActivity(),
						StarbucksApplication.appContext
								.getString(R.string.dialog_title_signOut),
						StarbucksApplication.appContext
								.getString(R.string.settings_singout),
						actions,
						10, false);

	}

	private void showCloseAccountDialog() {
		AppHelper.showWebPage(getActivity(), R.string.close_account, R.string.close_message);
	}

	private void showDeactivateDialog() {
		AppHelper.showWebPage(getActivity(), R.string.dialog_title_deactivate,
				R.string.dialog_message_deactivate);
	}

	private void logoutLocally() {
		Handler handler = new Handler(
				StarbucksApplication.appContext.getMainLooper());
		// Posted to the main looper, so notifications are cancelled and returnToHome runs on the
		// UI thread even when this is called from a response callback; returnToHome is skipped if
		// the fragment has been detached by then.
		handler.post(new Runnable() {
			@Override
			public void run() {
				NotificationHelper.getInstance().cancelAll();

				if (activity != null)
					activity.returnToHome();
			}
		});
	}

	private void sendSignOutRequest() {
		// showProgress
		String loadingMessage = getString(R.string.general_message_signing_out);
		showProgressDialog(loadingMessage);

		LogOut logOut = new LogOut();
		Operation operation = new Operation(53,
				new Object[] { logOut });
		WebServices.getInstance().sendRequest(operation);
	}

	private void handleSignOutResponse(Operation operation) {
		// Both outcomes end in logoutLocally, so the user is signed out on this device even when
		// the server call fails.
		if (operation.getErrorCode() == 0) {
			/* Handle successful Response */
			AppLogger.log(3, "Sign out API successful.....");
			logoutLocally();
		} else {
			/* Handle error Response */
			logoutLocally();
		}
	}

	private void dismissProgressDialog() {

		if (activity != null) {
			// Called for every network result event, whatever its operation type, so the progress
			// shown for any request is hidden.
			Message message = activity.handler
					.obtainMessage(101);
			activity.handler.sendMessage(message);
		} else
			AppLogger.log(getClass().getName(),
					"dismissProgressDialog( ) else called.");
	}

	@Override
	public int eventNotify(int eventId, Object data) {
		// Defaults to 3; the handled cases set 1 or 2, which the bus receives as this method's
		// result.
		int returnValue = 3;
		switch (eventId) {
		// Event 5 requests the customer profile again.
		case 5:
			returnValue = 2;
			fetchCustomerInfo();
			break;
		case 0:
			// Progress is hidden before the null check, so it is dismissed even when the event
			// carries no operation.
			dismissProgressDialog();
			Operation operation = (Operation) data;
			if (operation == null)
				return returnValue;
			// Operation types not listed here leave the default return value.
			switch (operation.operationType) {
			case 43: {
				returnValue = 2;
				handleCustomerResponse(operation);
				break;
			}
			case 47: {
				returnValue = 1;
				handleUpdateResponse(operation);
				break;
			}
			case 53: {
				returnValue = 1;
				handleSignOutResponse(operation);
				break;
			}
			}
			break;
		case 1000: {
			Integer clickedButtonIndex = (Integer) data;
			// Only the value 14 acts here; any other value leaves the default return value.
			if (clickedButtonIndex == 14) {
				returnValue = 2;
				logoutLocally();
			}
			break;
		}
		case 1001: {
			Integer clickedButtonIndex = (Integer) data;
			// The compared values 10, 13 and 20 match the ids passed to AppHelper.showDialog by
			// showSignOutConfirmDialog, the sign-out button and openLoyaltyDialog. The 20 branch
			// keeps the default return value.
			if (clickedButtonIndex == 10) {
				returnValue = 1;
				sendSignOutRequest();
			} else if (clickedButtonIndex == 13) {
				returnValue = 2;
				Intent signOutDialogIntent = new Intent(getActivity(),
						DialogBackgroundActivity.class);
				signOutDialogIntent.putExtra("dialog_type",
						15);
				startActivity(signOutDialogIntent);
			} else if(clickedButtonIndex == 20) {
			    startActivity(new Intent(getActivity(), PasscodeSettingActivity.class));
			}
			break;
		}
		default:
			returnValue = 3;
			break;
		}
		return returnValue;
	}

	private void handleUpdateResponse(Operation operation) {
		if (operation.getErrorCode() == 0) {
								
			// Reads back the profile placed at index 1 by sendSubscriptionUpdate and stores it
			// before the checkboxes are redrawn from it.
			final Object operationParams[] = operation.getOperationParams();
			final GetCustomerAPIResponse response = (GetCustomerAPIResponse) operationParams[1];

			// save customer profile for further use.
			UserProfileDao.saveCustomerProfile(response);

			/* Handle successful Response */
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Exceptions while redrawing the boxes are logged rather than passed on.
					try {
						CheckBox cb = (CheckBox) rootView
								.findViewById(R.id.cb_switchNews);
						cb.setChecked(Boolean.parseBoolean(response
								.getSubscriptionForNews()));

						cb = (CheckBox) rootView
								.findViewById(R.id.cb_switchPartner);
						cb.setChecked(Boolean.parseBoolean(response
								.getSubscriptionForPartnersNewsAndPromotion()));

					} catch (Exception e) {
						AppLogger.logError(getClass().getName(),
								"processUpdateResponse() Exception:"
										+ e.toString());

					}
				}
			});
		} else {
			/* Handle error Response */
			int actions[] = { R.string.dialog_ok_button_title };
			AppHelper.showDialog(activity, operation.getErrorTitle(),
					operation.getError(), actions,
					9, true);
		}
	}
	

	public void registerEventListeners() {
		// Each of channels 2, 1 and 7 gets this fragment with the same value 500;
		// unregisterEventListeners removes it from the same three channels.
		EventBus.getInstance()
				.getOrCreate(2)
				.addObserver(this, 500);
		EventBus.getInstance()
				.getOrCreate(1)
				.addObserver(this, 500);
		EventBus.getInstance().getOrCreate(7)
				.addObserver(this, 500);
	}

	public void unregisterEventListeners() {
		EventBus.getInstance()
				.getOrCreate(2)
				.removeObserver(this);
		EventBus.getInstance()
				.getOrCreate(1)
				.removeObserver(this);
		EventBus.getInstance().getOrCreate(7)
				.removeObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the bus registrations, so events stop reaching this fragment once it is
		// destroyed.
		unregisterEventListeners();
	}

	/**
	 * Called once the fragment is associated with its activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a SettingsActivity fails attachment: the cast error is logged and
		// then rethrown.
		try {
			this.activity = (SettingsActivity) activity;
		} catch (ClassCastException e) {
			AppLogger.logError(getClass().getSimpleName(),
					"ShowDialog interface needs to be implemented by Activity.");
			throw e;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the reference cleared, progress messages become no-ops and returnToHome is skipped.
		activity = null;
	}
}
