/*
 * Edits the name, mobile number and address of the stored customer profile for the current
 * customer id. onCreateView fills the fields from that profile, limits the mobile field to an ISD
 * prefix plus digits, and registers the fragment as an EventBus observer. Every text change
 * re-runs onTextChanged, which strips commas from names, keeps the prefix in the mobile field and
 * enables Submit only when canSubmit passes. Submit builds an UpdateRequest and sends it as an
 * UPDATE operation. The answer comes back through eventNotify, which saves the profile on success
 * and then dismisses the dialog.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.UpdateRequest;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;

import java.util.regex.Pattern;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.UserProfileDao;
import app.util.CardDataStore;
import app.util.AppPrefs;
import app.util.EventHandler;
import app.util.EventBus;
import app.util.LoadingView;

/**
 * Edits name, mobile number and address of the current card's profile. Submit sends operation 47,
 * and its result comes back through eventNotify as an EventBus observer.
 */
public class EditContactInfoDialogFragment extends BaseDialogFragment implements
		EventHandler, View.OnClickListener, TextWatcher,
		View.OnFocusChangeListener {
	private static EditContactInfoDialogFragment instance = null;

	private View rootView;
	/**
	 * Profile as loaded when the view was built; the change checks compare the fields against it.
	 */
	private GetCustomerAPIResponse customer;
	private String mobileNumber;
	/**
	 * Reused as a cursor over several fields; after onCreateView it points at address2, and
	 * validateMobile moves it to the mobile field. It serves mostly as a window token for hiding
	 * the keyboard.
	 */
	private CustomEditText editText;

	private Activity activity;
	/**
	 * Static and recreated in each onCreateView; dismissals are posted through it instead of being
	 * run inside eventNotify.
	 */
	private static Handler handler;

	public static EditContactInfoDialogFragment newInstance(boolean showAsDialog) {
		instance = new EditContactInfoDialogFragment();

		Bundle args = new Bundle();
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.dlg_edit_contactinfo, container,
				false);

		long cardID = CardDataStore.getCustomerId();
		customer = UserProfileDao.getCustomerProfile(cardID + "");

		CustomTextView txtTitle = (CustomTextView) rootView
				.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.edit_contact_info);

		editText = (CustomEditText) rootView.findViewById(R.id.first_name);
		editText.setText(customer.getFirstName());
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);

		editText = (CustomEditText) rootView.findViewById(R.id.last_name);
		editText.setText(customer.getLastName());
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);

		// The mobile field gets its listeners before its text, so the setText calls below already
		// run onTextChanged.
		editText = (CustomEditText) rootView.findViewById(R.id.mobile_number);
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);
		mobileNumber = customer.getMobilePhoneNumber();

		Country country = CountryCache.getSelectedCountry();
		String isdCode = String.valueOf(country.getIsdCode()).trim();
		String isdPrefix = "+" + String.valueOf(country.getIsdCode());
		// An empty or missing stored number is replaced by the ISD prefix alone. For example, ISD
		// code 44 gives "+44".
		if (mobileNumber != null && mobileNumber.length() > 0) {
			editText.setText(mobileNumber);
		} else if (mobileNumber == null || mobileNumber.isEmpty()) {

			editText.setText(isdPrefix);
		}

		// Restricting to only numerals up-to country length
		InputFilter filter = new InputFilter() {
			// Returning "" drops the whole inserted chunk if any character in it is not a digit or
			// '+'; returning null keeps the input as typed. Pasting "12a" therefore inserts
			// nothing.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Pattern.compile("[+1234567890]*").matcher("" + source.charAt(i))
							.matches()) {
						return "";
					}
				}
				return null;
			}
		};

		// maxLength counts the ISD digits plus the country's number length, and one more is added
		// for the '+'. With ISD code 44 and length 10, the limit is 2 + 10 + 1 = 13, which is
		// "+44" followed by ten digits.
		int maxLength = Integer.parseInt(String.valueOf(
				country.getMobileNumberLength()).trim()) + isdCode.length();
		editText.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(maxLength + 1) });
		// Puts the cursor right after the prefix position, so typing continues behind "+44" when
		// the field was prefilled.
		editText.setSelection(isdPrefix.length());

		editText = (CustomEditText) rootView.findViewById(R.id.address1);
		// Listeners are added before setText here, so filling the address fields runs
		// onTextChanged, which may enable Submit; the explicit disable below undoes that.
		editText.addTextChangedListener(this);
		editText.setText(customer.getAddressLine1());

		editText = (CustomEditText) rootView.findViewById(R.id.address2);
		editText.addTextChangedListener(this);
		editText.setText(customer.getAddressLine2());

		CustomButton button = (CustomButton) rootView
				.findViewById(R.id.btnSubmit);
		button.setText(R.string.submit);
		button.setOnClickListener(this);
		// Submit starts disabled whatever the prefill did, and only later edits re-enable it.
		button.setEnabled(false);

		CustomButton btnClose = (CustomButton) rootView
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);

		registerListener();
		handler = new Handler();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open, and ADJUST_RESIZE shrinks the dialog window instead of
		// letting the keyboard cover the fields.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		CustomEditText countryCustomEditText = (CustomEditText) rootView
				.findViewById(R.id.country_name);

		AppPrefs.getUserCountry();
		String countryString = customer.getCountry();
		if (countryString != null) {
			countryCustomEditText.setText(countryString);
		}

		return rootView;
	}
	
	/**
	 * Any failure, including an activity that is not a LoadingView, is swallowed, so the call is a
	 * no-op in that case.
	 */
	private void hideLoading() {
    	try {
    		if (activity != null)
    			((LoadingView) activity).hide();
    	}catch(Exception ex) {/* do nothing */}
    	
    }

	@Override
	public int eventNotify(int eventId, Object data) {
		switch (eventId) {
		// Event 0 carries a finished Operation; only UPDATE operations are handled here, and any
		// other type falls through to return 3.
		case 0:
			// operation finished
			final Operation operation = (Operation) data;
			if (operation.getOperationType() == OperationType.UPDATE) {
				hideLoading();
				// On success the customer object placed at index 1 by sendUpdate is saved locally.
				// The stored profile therefore changes only after the server accepts the update.
				if (operation.getErrorCode() == 0) {
					// Save the profile
					UserProfileDao.saveCustomerProfile((GetCustomerAPIResponse) operation
							.getOperationParams()[1]);

					// Dismissal is posted rather than run inline, so it happens from the handler's
					// queue after the result dialog below has been requested.
					handler.post(new Runnable() {

						@Override
						public void run() {
							dismissSelf();
						}
					});
					int[] buttons = { R.string.button_ok };
					if (activity != null) {
						AppHelper
								.showDialog(
										activity,
										getResources().getString(
												R.string.update_in_progress),
										getResources().getString(
												R.string.profile_updated_message),
										buttons, 12, true);
					}
				} else {
					// On failure the edit dialog stays open with the user's input, and the
					// operation's own error title and text are shown.
					int[] buttons = { R.string.button_ok };
					if (activity != null) {
						AppHelper.showDialog(activity,
								operation.getErrorTitle(),
								operation.getError(), buttons,
								12, true);
					}
				}
				return 1;
			}
			break;

		// Event 19 closes the dialog through the same posted dismissal.
		case 19:
			// *** activity stopped - dismiss dialog
			handler.post(new Runnable() {

				@Override
				public void run() {
					dismissSelf();
				}
			});
			return 2;
		}
		return 3;
	}

	/**
	 * Observes channel 1 with 1000; it is called from onCreateView and undone only in onDestroy.
	 */
	public void registerListener() {
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
	}

	public void unregisterListener() {
		EventBus.getInstance()
				.getOrCreate(1).removeObserver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			dismissSelf();
			break;

		// The keyboard is hidden first; the dialog stays open until eventNotify reports the
		// result.
		case R.id.btnSubmit:

			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			saveContactInfo();
			break;
		}
	}

	/**
	 * Reads the profile again by customer id, seeds the request from it through AppHelper, then
	 * overwrites each edited field with its trimmed text. The same value is mirrored into the
	 * profile object so it can be saved on success. Country text is copied untrimmed, and the
	 * preferred language comes from the stored profile.
	 */
	private void saveContactInfo() {
		long cardID = CardDataStore.getCustomerId();
		GetCustomerAPIResponse customer = UserProfileDao
				.getCustomerProfile(cardID + "");
		UpdateRequest request = AppHelper.buildUpdateRequest(cardID, customer);

		CustomEditText editText = (CustomEditText) rootView
				.findViewById(R.id.first_name);
		request.setFirstName(editText.getText().toString().trim());
		customer.setFirstName(editText.getText().toString().trim());

		editText = (CustomEditText) rootView.findViewById(R.id.last_name);
		request.setLastName(editText.getText().toString().trim());
		customer.setLastName(editText.getText().toString().trim());

		editText = (CustomEditText) rootView.findViewById(R.id.mobile_number);

		request.setMobilePhoneNumber(editText.getText().toString().trim());
		customer.setMobilePhoneNumber(request.getMobilePhoneNumber());

		editText = (CustomEditText) rootView.findViewById(R.id.address1);
		request.setAddressLine1(editText.getText().toString().trim());
		customer.setAddressLine1(editText.getText().toString().trim());

		editText = (CustomEditText) rootView.findViewById(R.id.address2);
		request.setAddressLine2(editText.getText().toString().trim());
		customer.setAddressLine2(editText.getText().toString().trim());

		editText = (CustomEditText) rootView.findViewById(R.id.country_name);
		request.setCountry(editText.getText().toString());
		request.setPreferredLanguage(customer.getPreferredLanguage());
		customer.setCountry(editText.getText().toString());

		sendUpdate(request, customer);
	}

	@Override
	public void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Parameter order is request, customer, country code; eventNotify reads index 1 as the
	 * customer, so the order must stay.
	 */
	private void sendUpdate(UpdateRequest request,
			GetCustomerAPIResponse customer) {
		showLoading(getResources().getString(R.string.saving_data));
		String customerType = CountryCache.getCountryCode();
		
		Operation operation = new Operation(
				OperationType.UPDATE, new Object[] { request,
						customer, customerType });
		WebServices.getInstance().sendPutRequest(operation);
	}

	/**
	 * Like hideLoading, this does nothing when the activity is missing or not a LoadingView.
	 */
	private void showLoading(String message) {
		try {
    		if (activity != null)
    			((LoadingView) activity).show(message);
    	}catch(Exception ex) {/* do nothing */}
		
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		CustomEditText nameEditText = (CustomEditText) rootView
				.findViewById(R.id.first_name);
		CustomEditText lastNameEditText = (CustomEditText) rootView
				.findViewById(R.id.last_name);

		// Commas are removed from whichever name field has focus. The rewritten text contains no
		// comma, so the nested onTextChanged caused by setText makes no further change. For
		// example, "Ann,e" becomes "Anne" with the cursor at the end.
		if ((nameEditText.hasFocus() || lastNameEditText.hasFocus())
				&& ((nameEditText.getText().toString().length() > 0)
						|| (lastNameEditText.getText().toString().length() > 0))) {
			if (s.toString().contains(",")) {
				String strippedValue = stripCommas(s.toString());
				if (nameEditText.hasFocus()) {
					nameEditText.setText(strippedValue);
					nameEditText.setSelection(strippedValue.length());
				} else {
					lastNameEditText.setText(strippedValue);
					lastNameEditText.setSelection(strippedValue.length());
				}
			}
		}

		// Submit's state is recalculated on every change in any field.
		View btnSubmit = rootView.findViewById(R.id.btnSubmit);
		if (canSubmit()) {
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
		CustomEditText mobileEditText = (CustomEditText) rootView
				.findViewById(R.id.mobile_number);
		Country country = CountryCache.getSelectedCountry();
		if (mobileEditText.hasFocus()) {
			String enteredNumber = mobileEditText.getText().toString();
			String isdPrefix = "";
			if (country != null) {
				isdPrefix = "+" + String.valueOf(country.getIsdCode());
			}
			// Deleting into the prefix restores it: if "+44" is cut to "+4", the text goes back to
			// "+44" with the cursor after it.
			if (enteredNumber.length() < isdPrefix.length()) {
				mobileEditText.setText(isdPrefix);
				mobileEditText.setSelection(isdPrefix.length());
			}

		}
	}

	public String stripCommas(String original) {
		return original.replaceAll(",", "");
	}

	/**
	 * Submit needs at least one changed field, country not counted, plus both names passing
	 * isFilled, plus a mobile text at least as long as prefix and number. With "+44" and length 10
	 * that is 13 characters, which the length filter also caps, so exactly 13.
	 */
	private boolean canSubmit() {
		if (!isFirstNameChanged() && !isLastNameChanged()
				&& !isMobileChanged() && !isAddressLine1Changed()
				&& !isAddressLine2Changed()) {
			return false;
		}

		CustomEditText nameEditText = (CustomEditText) rootView
				.findViewById(R.id.first_name);
		if (!AppUtils.getInstance().isFilled(nameEditText.getText())) {
			return false;
		}

		CustomEditText lastNameEditText = (CustomEditText) rootView
				.findViewById(R.id.last_name);
		if (!AppUtils.getInstance().isFilled(lastNameEditText.getText())) {
			return false;
		}

		Country country = CountryCache.getSelectedCountry();
		CustomEditText mobileEditText = (CustomEditText) rootView
				.findViewById(R.id.mobile_number);

		String isdPrefix = "+" + country.getIsdCode();
		int countryMobileNumberLength = country.getMobileNumberLength()
				+ isdPrefix.length();

		if ((mobileEditText.getText().toString()
				.length() >= countryMobileNumberLength)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The comparison ignores case, so changing only letter case does not count as a change, and a
	 * missing stored first name never counts as changed.
	 */
	private boolean isFirstNameChanged() {
		CustomEditText nameEditText = (CustomEditText) rootView
				.findViewById(R.id.first_name);
		if (customer == null || customer.getFirstName() == null
				|| customer.getFirstName().equalsIgnoreCase(nameEditText.getText().toString())) {
			return false;
		}
		return true;
	}

	private boolean isLastNameChanged() {
		CustomEditText nameEditText = (CustomEditText) rootView
				.findViewById(R.id.last_name);
		if (customer == null || customer.getLastName() == null
				|| customer.getLastName().equalsIgnoreCase(nameEditText.getText().toString())) {
			return false;
		}
		return true;
	}

	/**
	 * A missing stored number counts as changed once the field holds any text, which the ISD
	 * prefill already ensures. Otherwise the two are compared ignoring case, and any exception
	 * yields false.
	 */
	private boolean isMobileChanged() {
		CustomEditText mobileEditText = (CustomEditText) rootView
				.findViewById(R.id.mobile_number);
		String mobile = customer.getMobilePhoneNumber();
		String newMobile = mobileEditText.getText().toString();
		try {
			if (customer == null || mobile == null) {
				// there was no mobile number and this is the first entry of a
				// number
				if (mobile == null && newMobile.length() > 0) {
					return true;
				} else {
					if (customer == null || mobile.equalsIgnoreCase(newMobile)) {
						return false;
					} else {
						return true;
					}
				}
			} else {
				// there was a number - check to see if new number is the same
				if (newMobile.length() > mobile.length()
						|| !mobile.equalsIgnoreCase(newMobile)) {
					return true;
				}
			}
		} catch (Exception ex) {
			// one or the other is not initialized
		}
		return false;
	}

	private boolean isAddressLine1Changed() {
		CustomEditText addressEditText = (CustomEditText) rootView
				.findViewById(R.id.address1);
		// A missing stored address is compared as "", so typing into an empty address line counts
		// as a change.
		String address = customer.getAddressLine1() == null ? "" : customer.getAddressLine1();
		try {
			if (customer != null
					&& !address.equalsIgnoreCase(addressEditText.getText().toString())) {
				return true;
			}
		} catch (Exception ex) {

		}
		return false;
	}

	private boolean isAddressLine2Changed() {
		CustomEditText addressEditText = (CustomEditText) rootView
				.findViewById(R.id.address2);
		String address = customer.getAddressLine2() == null ? "" : customer.getAddressLine2();
		try {
			if (customer != null
					&& !address.equalsIgnoreCase(addressEditText.getText().toString())) {
				return true;
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Called when a name field loses focus; an unfilled name is shown red and a filled one is
	 * restored to normal styling.
	 */
	private boolean validateName(CustomEditText focusedView) {
		if (!AppUtils.getInstance().isFilled(focusedView.getText())) {
			// Mark invalid and return
			markInvalid(focusedView);
			return false;
		}
		markValid(focusedView);
		return true;
	}

	/**
	 * Uses the same length rule as canSubmit and also shows or hides the error label under the
	 * field. It also leaves editText pointing at the mobile field.
	 */
	private boolean validateMobile(CustomEditText focusedView) {
		TextView lblMobileNumber = (TextView) rootView
				.findViewById(R.id.mobile_number_message);
		CustomEditText txtMobile = (CustomEditText) rootView
				.findViewById(R.id.mobile_number);

		editText = (CustomEditText) rootView.findViewById(R.id.mobile_number);

		Country country = CountryCache.getSelectedCountry();
		String isdPrefix = "+" + country.getIsdCode();
		int countryMobileNumberLength = country.getMobileNumberLength()
				+ isdPrefix.length();
		if ((editText.getText().toString()
				.length() >= countryMobileNumberLength)
				&& (txtMobile.getText().toString()
						.length() != 0)) {

			markValid(txtMobile);
			lblMobileNumber.setVisibility(View.GONE);
			return true;
		} else {
			markInvalid(txtMobile);
			lblMobileNumber.setText(R.string.register_mobile_number_incorrect);
			lblMobileNumber.setVisibility(View.VISIBLE);
			return false;
		}

	}

	/**
	 * Swaps the background and text colour. The text is cleared and restored around
	 * setHintTextColor, which fires the watchers twice and so re-runs onTextChanged.
	 */
	private void markValid(CustomEditText focusedView) {
		focusedView.setBackgroundResource(R.drawable.bottom_border_selector);
		ColorStateList csl = getResources().getColorStateList(
				R.color.text_color_customedittext);
		focusedView.setTextColor(csl);
		String text = focusedView.getEditableText().toString();
		focusedView.setText(null);
		focusedView.setHintTextColor(csl);
		focusedView.setText(text);

	}

	private void markInvalid(CustomEditText focusedView) {
		focusedView.setBackgroundResource(R.drawable.bottom_border_selector_red);
		ColorStateList csl = getResources().getColorStateList(
				R.color.text_color_customedittext_red);
		focusedView.setTextColor(csl);

		String text = focusedView.getEditableText().toString();
		focusedView.setText(null);
		focusedView.setHintTextColor(csl);
		focusedView.setText(text);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.first_name:
		case R.id.last_name:
			if (hasFocus == false) {
				CustomEditText editText = (CustomEditText) v;
				validateName(editText);
			}
			break;

		case R.id.mobile_number:
			if (hasFocus == false) {
				CustomEditText editText = (CustomEditText) v;
				validateMobile(editText);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The activity is kept only while attached, and the loading and dialog calls check it for
	 * null, so a result that arrives after detach skips that UI.
	 */
	@Override
   public void onAttach(Activity activity) {
       super.onAttach(activity);

       this.activity = activity;
   }
	
	@Override
   public void onDetach() {
       super.onDetach();
       activity = null;
   }
	
	/**
	 * Stops EventBus delivery, so eventNotify is not called on this fragment after it is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterListener();
	}
}
