/*
 * Runs a sign-up form as a support Fragment. It binds the fields and spinners, checks each field
 * as it loses focus or its text changes, and keeps the sign-up button enabled only while
 * isFormValid passes. Countries, email checks and registration go out as Operation objects through
 * WebServices. Their replies come back through eventNotify, which updates shared state
 * (countriesResponse, countryNames, selectedCountry, registrationDone) and re-enters the UI
 * through handler or runOnUiThread. submitForm validates the birth date and mobile number, builds
 * CustomerDetails through getters that throw InvalidFieldException, and sends the registration.
 */
package com.jaldara.mena.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.jni.SecurityImplNative;
import com.jaldara.mena.request.bean.CustomerDetails;
import com.jaldara.mena.request.bean.DeviceDetails;
import com.jaldara.mena.request.bean.RegisterUserBean;
import com.jaldara.mena.request.bean.UserExistsRequest;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCountriesResponse;
import com.jaldara.mena.response.bean.UserExistsResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.util.ViewActionListener;
import app.util.DeviceInfo;
import app.util.InvalidFieldException;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.AppPrefs;
import app.util.CountryCache;
import app.util.CardDataStore;
import app.util.LocaleHelper;
import app.util.Encryptor;
import app.util.EventHandler;
import app.util.AnalyticsTracker;
import app.util.EventBus;
import app.util.TypefaceSpan;

public class SignUpFragment extends Fragment implements OnClickListener,
		OnFocusChangeListener, EventHandler, ViewActionListener, OnTouchListener, TextWatcher,
		OnItemSelectedListener {
	/**
	 * Set in onAttach and cleared in onDetach; showProgress, hideProgress and the reply handlers
	 * post through it, so they need the fragment to be attached.
	 */
	private Activity activity;
	private View rootView;
	private Spinner daySpinner;
	private Spinner monthSpinner;
	private Spinner yearSpinner;
	private Spinner countrySpinner;

	/**
	 * Assigned here and not read anywhere in this class.
	 */
	private int monthIndex = -1;
	private int yearIndex = -1;
	private int dayIndex = -1;
	/**
	 * selectedYear, selectedDay and the month index and name are written by onItemSelected and
	 * read by submitForm and buildCustomerDetails; selectedMonthIndex is the month spinner
	 * position, so 1 is the first entry after the placeholder.
	 */
	private String selectedYear;
	private String selectedDay;
	private int selectedMonthIndex;
	private String selectedMonthName;
	private String[] monthNames;

	/**
	 * Set only after a registration reply with error code 0; eventNotify then lets code 2 on
	 * events 1000 and 1001 finish the activity even when the user is not signed in.
	 */
	private boolean registrationDone = false;
	/**
	 * Turns true the first time et_password loses focus and stays true; it is passed as the check
	 * flag to every later validatePasswordMatch call made from focus changes and from
	 * getEncryptedPassword.
	 */
	private boolean passwordChecked = false;

	/**
	 * Returned by getGender when the title field holds the mr string; femaleCode is returned for
	 * mrs, and an empty string for any other text.
	 */
	private final String maleCode = "m";
	private final String femaleCode = "f";
	/**
	 * The country that drives the mobile field's ISD prefix, its length limit and the country code
	 * sent with registration; set by the country picker, applyCountry and restoreSelectedCountry.
	 */
	private Country selectedCountry;
	/**
	 * Stays null until a successful country reply; a length of 1 switches both the layout and
	 * getSelectedCountry to the disabled spinner instead of the text field.
	 */
	private String[] countryNames = null;	
	/**
	 * restoreSelectedCountry writes this into the country field even when no stored country
	 * matched, so the field then gets the empty default.
	 */
	private String selectedCountryName ="";

	public SignUpFragment() {
		// required empty constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The terms text needs clickable spans, and LinkMovementMethod is what passes taps on a
		// span to its onClick.
		rootView = inflater.inflate(R.layout.fragment_signup, container, false);

		TextView textView = (TextView) rootView.findViewById(R.id.tvlablebottom);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder termsText = buildTermsText(getResources().getString(R.string.agree_terms));
		textView.setText(termsText, BufferType.SPANNABLE);
		// The progress dialog and handler must exist before any reply reaches eventNotify, because
		// the reply paths call hideProgress and post to handler.
		progressDialog = createProgressDialog();
		attachRootView(rootView);
		handler = new Handler();
		bindViews(rootView);
		registerListeners();
		// Fetches the country list at once; countriesResponse stays null until the reply, and a
		// tap on the country field meanwhile sends the request again.
		requestCountries();

		//Google Analytics
		StarbucksApplication application = (StarbucksApplication) getActivity().getApplication();
		// Reports the screen view first and then a separate RegistrationStart event to the same
		// app tracker, and logs that event to AnalyticsTracker as well.
		Tracker appTracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
		appTracker.setScreenName("UserRegistrationView");

		// Send a screen view.
		appTracker.send(new HitBuilders.ScreenViewBuilder().build());
		StarbucksApplication app = (StarbucksApplication) getActivity().getApplication();
		Tracker tracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory("SignUp")
		.setAction("RegistrationStart")
		.build());
		AnalyticsTracker.getInstance(getActivity()).logEvent("RegistrationStart");
		//End of Google Analytics
		countryChosen = false;
		dayErrorView = (TextView) rootView.findViewById(R.id.tvErrorDay);
		yearErrorView = (TextView) rootView.findViewById(R.id.tvErrorYear);
		monthErrorView = (TextView) rootView.findViewById(R.id.tvErrorMonth);
		return rootView;

	}

	/**
	 * An indeterminate dialog with the loading text; showProgress and hideProgress check
	 * isShowing, so repeated calls neither stack nor fail.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.loading));
		return progressDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void attachRootView(View view) {
	}

	@Override
	public void onDestroyView() {
		unregisterListeners();
		super.onDestroyView();
	}

	/**
	 * Clears the private mChildFragmentManager field of the support Fragment through reflection
	 * after the normal detach; if that field is missing, detach throws a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		activity = null;
	}

	/**
	 * Posts through the attached activity, so it may be called from a network callback thread; it
	 * does nothing while the dialog is already showing.
	 */
	private void showProgress() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	private void hideProgress() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		});
	}

	/**
	 * Appends term1, term_and, term_2 and term_3 after agreeTerms and styles them by offsets. With
	 * lengths 10, 5, 3 and 8, the privacy link and bold font cover [10,16), the policy link and
	 * bold font cover [18,26), and the regular font covers [0,10), [16,18) and [26,end). The +1
	 * takes one extra character into term_and, and the regular range starts right after it, so no
	 * two font spans overlap.
	 */
	private SpannableStringBuilder buildTermsText(String agreeTerms) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				agreeTerms);

		String term1 = getResources().getString(R.string.text_term_1);
		String term_and = getResources().getString(R.string.conditions_and);
		String term_2 = getResources().getString(R.string.private_policy);
		String term_3 = getResources().getString(R.string.policies);

		builder.append(term1);
		builder.append(term_and);
		builder.append(term_2);
		builder.append(term_3);

		// Both links get the same colour; the link id, not the text, decides which page
		// TermsLinkSpan.onClick opens.
		TermsLinkSpan span1 = new TermsLinkSpan(R.id.tvlableprivacy, getResources().getColor(
				R.color.hyperlink_color));
		TermsLinkSpan span2 = new TermsLinkSpan(R.id.tvlablePolicy, getResources().getColor(
				R.color.hyperlink_color));

		builder.setSpan(span1, agreeTerms.length(), agreeTerms.length()
				+ term1.length() + 1, Spanned.SPAN_INTERMEDIATE);
		builder.setSpan(span2, agreeTerms.length() + term1.length()
				+ term_and.length(), agreeTerms.length() + term1.length()
				+ term_and.length() + term_2.length(),
				Spanned.SPAN_INTERMEDIATE);


		int textSize = getResources().getDimensionPixelSize(R.dimen.med_small_text_size);
		Typeface font = AppUtils.getInstance().loadTypeface(getActivity(),
				getResources().getString(R.string.arial_arabic_font_bold));
		builder.setSpan(new TypefaceSpan(font, textSize), agreeTerms.length()
				+ term1.length() + term_and.length(), agreeTerms.length()
				+ term1.length() + term_and.length() + term_2.length(),
				Spanned.SPAN_INTERMEDIATE);

		builder.setSpan(new TypefaceSpan(font, textSize), agreeTerms.length(),
				agreeTerms.length() + term1.length() + 1,
				Spanned.SPAN_INTERMEDIATE);

		font = AppUtils.getInstance().loadTypeface(getActivity(),
				getResources().getString(R.string.arial_arabic_font));
		textSize = getResources().getDimensionPixelSize(R.dimen.medium_text_size);
		builder.setSpan(new TypefaceSpan(font, textSize), 0,
				agreeTerms.length(), Spanned.SPAN_INTERMEDIATE);

		builder.setSpan(new TypefaceSpan(font, textSize), agreeTerms.length()
				+ term1.length() + 1, agreeTerms.length() + term1.length()
				+ term_and.length(), Spanned.SPAN_INTERMEDIATE);

		builder.setSpan(new TypefaceSpan(font, textSize), agreeTerms.length()
				+ term1.length() + term_and.length() + term_2.length(),
				builder.length(), Spanned.SPAN_INTERMEDIATE);
		return builder;
	}

	/**
	 * Every text field that should react registers this fragment as its focus listener and text
	 * watcher, so onFocusChange and onTextChanged dispatch on view ids and must check which field
	 * changed.
	 */
	private void bindViews(View view) {

		CustomEditText firstName = ((CustomEditText) view
				.findViewById(R.id.et_first_name));
		firstName.setOnFocusChangeListener(this);
		firstName.addTextChangedListener(this);

		CustomEditText lastName = ((CustomEditText) view
				.findViewById(R.id.et_last_name));
		lastName.setOnFocusChangeListener(this);
		lastName.addTextChangedListener(this);

		countryField = ((CustomEditText) view
				.findViewById(R.id.etCountry));
		// With no key listener the country field cannot be typed into; a tap is sent through
		// onTouch to onClick, which opens the picker or loads the list first.
		countryField.setKeyListener(null);

		countryField.setOnFocusChangeListener(this);
		countryField.addTextChangedListener(this);
		countryField.setOnTouchListener(this);

	    CustomEditText email = ((CustomEditText) view
				.findViewById(R.id.et_email));
		email.setOnFocusChangeListener(this);
		email.addTextChangedListener(this);

		confirmEmailField = ((CustomEditText) view.findViewById(R.id.et_confirm_email));
		confirmEmailField.setOnFocusChangeListener(this);
		confirmEmailField.addTextChangedListener(this);

		CustomEditText confirmPassword = (CustomEditText) view.findViewById(R.id.et_confirm_password);
		confirmPassword.setOnFocusChangeListener(this);
		confirmPassword.addTextChangedListener(this);

		CustomEditText password = ((CustomEditText) view.findViewById(R.id.et_password));
		password.setOnFocusChangeListener(this);
		password.addTextChangedListener(this);

	    ((CustomEditText) view.findViewById(R.id.et_address1))
		.setOnFocusChangeListener(this);
		((CustomEditText) view.findViewById(R.id.et_address2))
				.setOnFocusChangeListener(this);

		CustomEditText mobileNumber = (CustomEditText) (view.findViewById(R.id.et_mobile));
		// The mobile field stays disabled until a country is known, because its prefix and maximum
		// length come from selectedCountry.
		mobileNumber.setEnabled(false);
		mobileNumber.setOnFocusChangeListener(this);
		mobileNumber.addTextChangedListener(this);

		((CustomButton) view.findViewById(R.id.signup_button)).setOnClickListener(this);

		((CustomTextViewFont) view.findViewById(R.id.tvChangeText))
				.setOnClickListener(this);

		CustomEditText salutation = ((CustomEditText) view
				.findViewById(R.id.et_salutation));
		salutation.setOnFocusChangeListener(this);
		salutation.addTextChangedListener(this);
		salutation.setOnTouchListener(this);

		CustomEditText gender = ((CustomEditText) view
				.findViewById(R.id.et_gender));
		gender.setOnFocusChangeListener(this);
		gender.addTextChangedListener(this);
		gender.setOnTouchListener(this);

		daySpinner= (Spinner) view.findViewById(R.id.spDay);
		monthSpinner= (Spinner) view.findViewById(R.id.spMonth);
		yearSpinner= (Spinner) view.findViewById(R.id.spYear);
		countrySpinner= (Spinner) view.findViewById(R.id.spCountry);


		
		daySpinner.setBackgroundResource(R.drawable.spinner_style);
		monthSpinner.setBackgroundResource(R.drawable.spinner_style);
		yearSpinner.setBackgroundResource(R.drawable.spinner_style);
		countrySpinner.setBackgroundResource(R.drawable.spinner_style);

		daySpinner.setOnTouchListener(this);
		monthSpinner.setOnTouchListener(this);
		yearSpinner.setOnTouchListener(this);

		LocaleHelper.getCurrentLocale();
		// The month adapter uses month_array as it stands, so its index 0 must be the placeholder
		// that later position checks treat as no selection.
		monthNames = getResources().getStringArray(R.array.month_array);
		ArrayAdapter<String> monthSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,monthNames);
		monthSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		monthSpinner.setAdapter(monthSpinnerAdapter);

		Locale currentLocale = StarbucksApplication.appContext.getResources().getConfiguration().locale;
		// Each year from 1900 to the present year is parsed from a fixed date and formatted back
		// with the current locale, so the labels follow that locale's formatting; index 0 holds
		// the select_year placeholder.
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",currentLocale);
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",currentLocale);
		try {
			ArrayList<String> years =new ArrayList<String>();
			Calendar calendar=Calendar.getInstance();
			int presentYear=calendar.get(Calendar.YEAR);
			years.add(getResources().getString(R.string.select_year));
			for (int i = 1900; i <= presentYear; i++) {
				// The pattern stops at the seconds, so the trailing fraction is left unparsed; if
				// any parse fails, the year spinner gets no adapter at all.
				Date date = dateParser.parse(i + "-07-10 14:58:00.000000");
				String yearLabel = yearFormat.format(date);
				years.add(yearLabel);

			}
			ArrayAdapter<String> yearSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,years);
			yearSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			yearSpinner.setAdapter(yearSpinnerAdapter);

		} catch (ParseException e) {

		}

	
		// Builds the placeholder plus days 1 to 31 from days of a 31-day month; onItemSelected
		// takes shorter sub-lists of this same list for months with fewer days.
		SimpleDateFormat dayParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",currentLocale);
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd", currentLocale);
	    dayNames =new ArrayList<String>();
		dayNames.add(getResources().getString(R.string.select_day));
		for(int i=1;i<=31;i++){
			try {
				Date date = dayParser.parse("2016-07-" + i + " 14:58:00.000000");
				String day = dayFormat.format(date);
				dayNames.add(day);
			} catch (ParseException e) {

			}
		}
			ArrayAdapter<String> dateSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,dayNames);
			dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			daySpinner.setAdapter(dateSpinnerAdapter);

		
				// The day, month and year spinners send focus changes, selections and touches to
				// this fragment; the country spinner only gets its adapter once a one-country
				// reply arrives.
				daySpinner.setOnFocusChangeListener(this);
		monthSpinner.setOnFocusChangeListener(this);
		yearSpinner.setOnFocusChangeListener(this);
		daySpinner.setOnItemSelectedListener(this);
		monthSpinner.setOnItemSelectedListener(this);
		yearSpinner.setOnItemSelectedListener(this);

		// et_title is the field getGender reads; a tap opens showTitlePicker through onTouch and
		// onClick.
		CustomEditText title = ((CustomEditText) view
				.findViewById(R.id.et_title));
		title.setOnFocusChangeListener(this);
		title.addTextChangedListener(this);
		title.setOnTouchListener(this);

	}

	/**
	 * countriesResponse stays null until a successful country reply; showCountryPicker reads names
	 * from it, so the picker is only opened once it is set.
	 */
	private GetCountriesResponse countriesResponse;
	private CustomEditText countryField;
	private CustomEditText confirmEmailField;
	/**
	 * Set false when the country field is tapped before the list has arrived; the country reply
	 * then opens the picker by itself instead of restoring the stored country.
	 */
	private boolean countryPickerReady = true;

	/**
	 * Sends a countries Operation with no arguments; the reply comes back to eventNotify as
	 * operation type 58.
	 */
	public void requestCountries() {
		Operation operation = new Operation(58, null);
		WebServices.getInstance().sendGetRequest(operation);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.signup_button:
			submitForm();
			break;
		case R.id.tvChangeText:
			togglePasswordVisibility(view);
			break;
		// Reached from onTouch on ACTION_UP. Without a list it shows progress and asks again, and
		// the reply opens the picker because countryPickerReady is false.
		case R.id.etCountry:
			if (countriesResponse == null) {
				countryPickerReady = false;
				showProgress();
				requestCountries();
			} else {
				countryPickerReady = true;
				showCountryPicker();
			}
			break;
		case R.id.et_title:
			showTitlePicker();
			break;
		default:
			break;
		}
	}

	/**
	 * The confirm field's current input type decides the direction, and both password fields
	 * always get the same type so they stay in step; the label changes with each toggle.
	 */
	private void togglePasswordVisibility(View view) {
		TextView changeText = (TextView) view;
		CustomEditText confirmPassword = ((CustomEditText) rootView.findViewById(R.id.et_confirm_password));
		CustomEditText password = ((CustomEditText) rootView.findViewById(R.id.et_password));
		if (confirmPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			changeText.setText(R.string.Hide);
			confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			changeText.setText(R.string.Show);
			confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Changing the input type moves the cursor, so each non-empty field is put back at its
		// end.
		String confirmPasswordText = confirmPassword.getText().toString();
		if (!TextUtils.isEmpty(confirmPasswordText))
			confirmPassword.setSelection(confirmPasswordText.length());
		String passwordText = password.getText().toString();
		if (!TextUtils.isEmpty(passwordText))
			password.setSelection(passwordText.length());

		refreshFont(confirmPassword);
		refreshFont(password);
	}

	/**
	 * Only empty fields are touched, and only when the CustomEditText supplies an empty-text font
	 * and the activity is attached.
	 */
	private void refreshFont(CustomEditText editText) {
		if (editText.getText().length() == 0 && activity != null) {
			String emptyTextFont = editText.getEmptyTextFont();
			if (emptyTextFont != null) {
				Typeface typeface = AppUtils.getInstance().loadTypeface(activity,
						emptyTextFont);
				editText.setTypeface(typeface);
			}
		}
	}

	/**
	 * Neutral styling for a filled field; drawable is the separate indicator view, which shows the
	 * success background while focused and the plain one otherwise.
	 */
	private void styleField(CustomEditText editText, View drawable, boolean hasFocus) {
		editText.setBackgroundResource(R.drawable.text_field_edit_border);
		ColorStateList colorList = getResources().getColorStateList(
				R.drawable.text_field_text_color_tp);
		editText.setTextColor(colorList);
		editText.setHintTextColor(colorList);

		if (hasFocus) {
			drawable.setBackgroundResource(R.drawable.signup_text_field_success_tp);
		} else {
			drawable.setBackgroundResource(R.drawable.signup_text_field_tp);
		}
	}

	/**
	 * Error styling: red border, error text colours and the warning indicator background.
	 */
	private void showFieldError(CustomEditText editText, View drawable) {
		editText.setBackgroundResource(R.drawable.text_field_red_border);
		ColorStateList colorList = getResources().getColorStateList(
				R.drawable.text_field_error_text_color);
		editText.setTextColor(colorList);
		editText.setHintTextColor(colorList);

		drawable.setBackgroundResource(R.drawable.signup_text_field_warning);
	}

	/**
	 * The text is cleared and then set back around the hint colour change; setting it back fires
	 * onTextChanged again for fields that watch this fragment.
	 */
	private void resetFieldStyle(CustomEditText field) {
		field.setBackgroundResource(R.drawable.signup_default_border);
		ColorStateList colorList = getResources().getColorStateList(
				R.drawable.text_field_error_text_color);
		field.setTextColor(colorList);
		String enteredText = field.getEditableText().toString();
		field.setText(null);
		field.setHintTextColor(colorList);
		field.setText(enteredText);
	}

	/**
	 * Same clear-and-restore order as resetFieldStyle, but with the outline background and normal
	 * text colours; it is the success styling for validated fields.
	 */
	private void highlightField(CustomEditText editText) {
		editText.setBackgroundResource(R.drawable.signup_field_outline);
		ColorStateList colorList = getResources().getColorStateList(
				R.drawable.text_field_text_color_tp);
		editText.setTextColor(colorList);
		String enteredText = editText.getEditableText().toString();
		editText.setText(null);
		editText.setHintTextColor(colorList);
		editText.setText(enteredText);
	}
	/**
	 * Looked up in onCreateView; the error helpers below look these views up again rather than
	 * read these fields.
	 */
	TextView dayErrorView;
	TextView yearErrorView;
	TextView monthErrorView;
	/**
	 * Placeholder plus 31 day labels; month changes hand sub-lists of this list to the day
	 * spinner.
	 */
	ArrayList<String> dayNames;

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Spinners are checked on focus loss, the country field on any focus change, and each text
		// field only when it loses focus.
		switch (view.getId()) {
		case R.id.spDay:
				// Spinners do not use the soft keyboard, so it is closed as soon as one gets or
				// loses focus.
				hideKeyboard(view);

			daySpinner = ((Spinner) rootView.findViewById(R.id.spDay));

			if (!hasFocus) {
				validateDaySpinner(daySpinner);
			}

			break;
		case R.id.spMonth:
				hideKeyboard(view);
			monthSpinner = ((Spinner) rootView.findViewById(R.id.spMonth));

			if (!hasFocus) {
				validateMonthSpinner(monthSpinner);
			}

			break;
		case R.id.et_first_name:
		case R.id.et_last_name:
			if (!hasFocus) {
				validateName((CustomEditText)view);
			}

			break;
		case R.id.etCountry:

			validateCountryField(hasFocus);
			
			break;

		case R.id.et_email:
			if (!hasFocus) {
				validateEmail(true);
			}

			break;
		case R.id.et_confirm_email:
			if (!hasFocus) {
				validateConfirmEmail();
			}

			break;
		case R.id.et_password:
			if (!hasFocus) {
				// passwordChecked is set before the match check so that it already uses the flag.
				// validatePasswordStrength runs after it and writes tv_valid last, so its result
				// decides that label.
				passwordChecked = true;
				validatePasswordMatch(passwordChecked);
				validatePasswordStrength();
			}
			break;
		case R.id.et_confirm_password:
			if (!hasFocus) {
				// Confirm-password only checks the match; it passes the flag left by the password
				// field, which is still false if that field has never lost focus.
				validatePasswordMatch(passwordChecked);
			}
			break;

		case R.id.et_title:
			updateTitleStyle(hasFocus);
			break;

		case R.id.et_mobile:
			// On focus the field gets the "+ISD" prefix when its text is shorter than that prefix:
			// with ISD 971, text "+9" (2 characters, fewer than 4) becomes "+971" with the cursor
			// after it.
			CustomEditText mobileNumText = (CustomEditText) rootView.findViewById(R.id.et_mobile);

			if (!hasFocus) {
				validateMobileNumber(mobileNumText);
			} else {
				mobileNumText = (CustomEditText) rootView.findViewById(R.id.et_mobile);
				String enteredMobileNo = mobileNumText.getText().toString();
				String countryCode = "";

				if (selectedCountry != null)
					countryCode = "+" + String.valueOf(selectedCountry.getIsdCode());

				if (enteredMobileNo.length() < countryCode.length()) {
					mobileNumText.setText(countryCode);
					mobileNumText.setSelection(countryCode.length());
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Needs an attached activity, because the input method manager comes from getActivity().
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
		Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * An empty field shows the error only on focus loss, so tapping into it does not flag it at
	 * once; the sign-up button is re-evaluated only on focus loss.
	 */
	private void validateCountryField(boolean hasFocus) {
		View drawable = rootView.findViewById(R.id.ivCountryTextField);

		if (countryField.getText().toString().length() == 0) {
			if (!hasFocus) {
				showFieldError(countryField, drawable);
			}
		} else {
			styleField(countryField, drawable, hasFocus);
		}
		if (!hasFocus) {
			View signUpButton = rootView.findViewById(R.id.signup_button);
			if (isFormValid()) {
				signUpButton.setEnabled(true);
			} else {
				signUpButton.setEnabled(false);
			}
		}
	}

	/**
	 * Title is picked from a dialog and can't be invalid here, so only focus styling is applied.
	 */
	private void updateTitleStyle(boolean hasFocus) {
		CustomEditText titleField = (CustomEditText) rootView.findViewById(R.id.et_title);
		View drawable = rootView.findViewById(R.id.iv_title_field);
		styleField(titleField, drawable, hasFocus);
	}

	private boolean validateMobileNumber(CustomEditText mobileNumText) {
		int startIndex=0;
		// Both the field and its error label are looked up again here, so the argument passed in
		// is replaced by the same view from rootView.
		TextView mobileError = (TextView) rootView.findViewById(R.id.tv_mobile_error);
		mobileNumText = (CustomEditText) rootView.findViewById(R.id.et_mobile);
		String enteredMobileNo = mobileNumText.getText().toString();

		// The minimum length is the mobile length, plus one for the '+', plus the digits of the
		// ISD code the field starts with. For example, mobile length 9 with ISD 971 needs 13
		// characters. With no country selected the threshold is 0, so only an empty field fails.
		int minLength = selectedCountry != null?  selectedCountry.getMobileNumberLength() + 1+String.valueOf(selectedCountry.getIsdCode()).length() : startIndex;

		if (enteredMobileNo.length() < minLength || (enteredMobileNo.length() == 0)) {
			resetFieldStyle(mobileNumText);
			mobileError.setText(R.string.entered_number_is_not_valid);
			mobileError.setVisibility(View.VISIBLE);
			return false;
		}
		highlightField(mobileNumText);
		mobileError.setVisibility(View.GONE);
		return true;
	}

	Boolean countryChosen;

	/**
	 * AppUtils.isFilled decides validity; an unfilled name gets error styling and a filled one the
	 * outline.
	 */
	private boolean validateName(CustomEditText name) {

		Editable nameEditText = name.getText();
		if (!AppUtils.getInstance().isFilled(nameEditText)) {
			resetFieldStyle(name);
			return false;
		}
		highlightField(name);
		return true;
	}

	/**
	 * Empty input and malformed input set different messages on the same label. With verify true,
	 * a valid address is lowercased, encrypted and sent as a user-exists Operation, whose reply
	 * later sets or clears the taken error through eventNotify case 3.
	 */
	private boolean validateEmail(boolean verify) {
		CustomEditText emailField = (CustomEditText) rootView.findViewById(R.id.et_email);
		TextView emailError = (TextView) rootView.findViewById(R.id.tv_email_error);
		String email = emailField.getText().toString();

		if (email.length() == 0) {
			emailError.setText(R.string.email_required);
			emailError.setVisibility(View.VISIBLE);
			resetFieldStyle(emailField);
			return false;
		}

		if (!AppUtils.getInstance().isValidEmail(email)) {
			emailError.setText(R.string.email_invalid);
			emailError.setVisibility(View.VISIBLE);
			resetFieldStyle(emailField);
			return false;
		}

		emailError.setVisibility(View.GONE);
		highlightField(emailField);

		if (verify) {
			UserExistsRequest userExistsRequest = new UserExistsRequest();
			String emailText = Encryptor.getInstance().encrypt(
					email.toLowerCase().getBytes());
			userExistsRequest.setEmailAddress(emailText);
			Operation operation = new Operation(3,
					new Object[] { userExistsRequest });
			WebServices.getInstance().sendRequest(operation);
		}
		return true;
	}

	/**
	 * Checks in order that the confirm field is filled, is a valid address and equals the email
	 * field ignoring case; the first failure sets its own message and stops.
	 */
	private boolean validateConfirmEmail() {
		CustomEditText emailField = (CustomEditText) rootView.findViewById(R.id.et_email);
		TextView emailError = (TextView) rootView.findViewById(R.id.tv_cemail_error);

		String email = emailField.getText().toString();
		String emailConfirmation = confirmEmailField.getText().toString();

		if (emailConfirmation.length() == 0) {
			emailError.setText(R.string.confirm_email_required);
			emailError.setVisibility(View.VISIBLE);
			resetFieldStyle(confirmEmailField);
			return false;
		}

		if (!AppUtils.getInstance().isValidEmail(emailConfirmation)) {
			emailError.setText(R.string.email_invalid);
			emailError.setVisibility(View.VISIBLE);
			resetFieldStyle(confirmEmailField);
			return false;
		}

		if (!email.equalsIgnoreCase(confirmEmailField.getText().toString())) {
			emailError.setText(R.string.emails_not_match);
			emailError.setVisibility(View.VISIBLE);
			resetFieldStyle (confirmEmailField);
			return false;
		}

		emailError.setVisibility(View.GONE);
		highlightField(confirmEmailField);

		return true;
	}

	/**
	 * AppUtils returns bit flags: 4 shows the not-matching message and 2 the not-valid message,
	 * and any non-zero value styles both fields as errors. On 0, tv_valid stays visible but turns
	 * neutral black, and both fields get the outline.
	 */
	private boolean validatePasswordMatch(boolean checkPasswordContents) {
		CustomEditText confirmPwdText = ((CustomEditText) rootView
				.findViewById(R.id.et_confirm_password));
		CustomEditText pwdText = ((CustomEditText) rootView
				.findViewById(R.id.et_password));

		Editable confirmPwdStr = confirmPwdText.getText();
		Editable pwdStr = pwdText.getText();

		CustomTextView matchText = (CustomTextView) rootView
				.findViewById(R.id.tv_match);
		CustomTextView validText = (CustomTextView) rootView
				.findViewById(R.id.tv_valid);

		int result = AppUtils.getInstance().validatePasswordMatch(
				confirmPwdStr, pwdStr, checkPasswordContents);

		if (result != 0) {
			if ((result & 4) > 0) {
				matchText.setVisibility(View.VISIBLE);
				matchText.setText(R.string.passwords_not_match);
			} else {
				matchText.setVisibility(View.GONE);
			}

			if ((result & 2) > 0) {
				validText.setVisibility(View.VISIBLE);
				validText.setTextColor(getResources().getColor(R.color.red));
				validText.setText(R.string.password_is_not_valid);
			} else {
				validText.setVisibility(View.GONE);
			}
			resetFieldStyle(pwdText);
			resetFieldStyle(confirmPwdText);
			return false;
		}

		matchText.setVisibility(View.GONE);
		validText.setVisibility(View.VISIBLE);
		validText.setTextColor(getResources().getColor(
				R.color.text_black_color_tp));
		highlightField(pwdText);
		highlightField(confirmPwdText);
		return true;
	}

	/**
	 * Collects app, device, locale and push-token details from DeviceInfo; the hardware id is the
	 * encrypted device id, the same value submitForm checks before it calls this.
	 */
	private DeviceDetails buildDeviceInfo() {
		DeviceDetails deviceInfo = new DeviceDetails();
				
		deviceInfo.setAppVersion(DeviceInfo.getAppVersion(getActivity()));
		deviceInfo.setDeviceModel(DeviceInfo.getDeviceModel());
		deviceInfo.setOsVersion(DeviceInfo.getOsVersion());
		deviceInfo.setLanguageCode(DeviceInfo.getLocale());
		deviceInfo.setAppPlatformId(DeviceInfo.getAppPlatformId());
		deviceInfo.setDeviceToken(DeviceInfo.getFcmRegistrationId());
        deviceInfo.setHardwareDeviceId(DeviceInfo.getEncryptedDeviceId());
        
		return deviceInfo;
	}

	/**
	 * Address lines are optional: they are trimmed and never validated, so empty strings are sent
	 * as they are.
	 */
	private String getAddressLine1() {
		CustomEditText addressLine1Field = ((CustomEditText) rootView
				.findViewById(R.id.et_address1));
		return addressLine1Field.getText().toString().trim();
	}

	private String getAddressLine2() {
		CustomEditText addressLine2Field = ((CustomEditText) rootView
				.findViewById(R.id.et_address2));
		return addressLine2Field.getText().toString().trim();
	}

	/**
	 * With a single country the disabled spinner holds the value, otherwise the text field does;
	 * countryNames must already be set by a country reply.
	 */
	private String getSelectedCountry() {
		return countryNames.length == 1? countrySpinner.getSelectedItem().toString() : countryField.getText().toString();
	}

	/**
	 * Delegates to validateEmail, so the flag also decides whether a user-exists request is sent;
	 * the address is returned lowercased.
	 */
	private String getEmail(boolean setEmailFlag) throws InvalidFieldException {
		CustomEditText emailField = (CustomEditText) rootView.findViewById(R.id.et_email);

		if (!validateEmail(setEmailFlag)) {
			throw new InvalidFieldException(emailField);
		}
		return emailField.getText().toString().toLowerCase();
	}

	private String getFirstName() throws InvalidFieldException {
		CustomEditText firstNameField = (CustomEditText) rootView
				.findViewById(R.id.et_first_name);
		if (!validateName(firstNameField)) {
			throw new InvalidFieldException(firstNameField);
		}
		return firstNameField.getText().toString().trim();
	}

	private String getLastName() throws InvalidFieldException {
		CustomEditText lastNameField = ((CustomEditText) rootView.findViewById(R.id.et_last_name));
		if (!validateName(lastNameField)) {
			throw new InvalidFieldException(lastNameField);
		}
		return lastNameField.getText().toString().trim();
	}

	/**
	 * The password is read from the confirm field after the match check passes, and only its
	 * encrypted form leaves this method.
	 */
	private String getEncryptedPassword() throws InvalidFieldException {
		CustomEditText passwordField = (CustomEditText) rootView
				.findViewById(R.id.et_confirm_password);
		if (!validatePasswordMatch(passwordChecked)) {
			throw new InvalidFieldException(passwordField);
		}
		String password = passwordField.getText().toString();
		return Encryptor.getInstance().encrypt(password.getBytes());
	}

	private boolean isNewsSubscribed() {
		return ((Switch) rootView.findViewById(R.id.optin_earnings))
				.isChecked();
	}

	private boolean isPartnerPromotionSubscribed() {
		return ((Switch) rootView.findViewById(R.id.optin_promotions))
				.isChecked();
	}

	/**
	 * Getters run in field order (first name, last name, mobile, email, password), so the first
	 * invalid one throws and later fields are not read. Birth parts are set only when their
	 * spinner is past the placeholder at position 0.
	 */
	private CustomerDetails buildCustomerDetails(boolean setEmailFlag)
			throws InvalidFieldException {
		CustomerDetails customerDetails = new CustomerDetails();
		customerDetails.setFirstName(getFirstName());
		customerDetails.setLastName(getLastName());
		CustomEditText mobileNumField = (CustomEditText) rootView.findViewById(R.id.et_mobile);
		customerDetails.setMobilePhoneNumber(mobileNumField.getText().toString().trim());
		customerDetails.setEmailAddress(getEmail(setEmailFlag));
		customerDetails.setPassword(getEncryptedPassword());
		if(daySpinner.getSelectedItemPosition() !=0)
			customerDetails.setBirthDayOfMonth(Integer.parseInt(selectedDay));
		if(monthSpinner.getSelectedItemPosition() !=0)
			customerDetails.setBirthMonth(selectedMonthIndex);
		if(yearSpinner.getSelectedItemPosition() !=0)
			customerDetails.setBirthYear(Integer.parseInt(selectedYear));
		customerDetails.setGender(getGender());
		customerDetails.setSubscriptionForNews(isNewsSubscribed());
		customerDetails
				.setSubscriptionForPartnersNewsAndPromotion(isPartnerPromotionSubscribed());
		customerDetails.setAddressLine1(getAddressLine1());
		customerDetails.setAddressLine2(getAddressLine2());
		customerDetails.setCountry(getSelectedCountry());
		customerDetails.setPreferredLanguage(DeviceInfo.getLocale());
		return customerDetails;
	}

	private ProgressDialog progressDialog;
	/**
	 * Static and replaced on each onCreateView; because it is created there, its posts run on the
	 * main thread even when a reply arrives on another thread.
	 */
	private static Handler handler;

	/**
	 * Checks run in a fixed order and the first failure stops the submit: birth month and day,
	 * then the 29 February rule, then the mobile number, then the device id, and only then the
	 * network request.
	 */
	private void submitForm() {
		CustomEditText mobileNumText = (CustomEditText) rootView.findViewById(R.id.et_mobile);


		if(monthSpinner.getSelectedItemPosition()==0 &&
				daySpinner.getSelectedItemPosition() ==0){
			// Neither month nor day is chosen, so both spinners get the red border and only the
			// tvErrorDay label shows.
			showDayError(monthSpinner, daySpinner);
		}
		else if(monthSpinner.getSelectedItemPosition()==0){
			showYearError(monthSpinner);
		}
		else if(monthSpinner.getSelectedItemPosition() !=0 &&
				daySpinner.getSelectedItemPosition() ==0){
			// A month is chosen but no day, so the month spinner's error is cleared and the day
			// spinner is flagged through showMonthError.
			hideYearError(monthSpinner);
			showMonthError(daySpinner);
		}
		else if(monthSpinner.getSelectedItemPosition() == 0 &&
				daySpinner.getSelectedItemPosition() !=0){
			hideMonthError(daySpinner);
			showYearError(monthSpinner);
		}
		else if(daySpinner.getSelectedItemPosition() ==0){
			showMonthError(daySpinner);
		}
		else if( monthSpinner.getSelectedItemPosition() == 2 && selectedDay.equals("29") && yearSpinner.getSelectedItemPosition() != 0
				&& !isLeapYear(Integer.parseInt(selectedYear))){
			// The February day list ends at 29, so 29 is the only day that needs the year check.
			// For 29 February 1900 the year fails isLeapYear and this toast is shown; it is
			// skipped while no year is chosen.
			Toast.makeText(getActivity(), getResources().getString(R.string.month_day_year_error), Toast.LENGTH_LONG).show();
		}
		else if (!validateMobileNumber(mobileNumText)) {
			mobileNumText.requestFocus();
		} else {
            
            String deviceId = DeviceInfo.getEncryptedDeviceId();

            // If the encrypted device id is empty, the code tries getImei. If both are empty, an
            // error dialog is shown and nothing is sent.
            if(TextUtils.isEmpty(deviceId)){
                
            	deviceId = DeviceInfo.getImei();
            	if(!TextUtils.isEmpty(deviceId)){                    
                    // An IMEI found here is stored in CardDataStore encrypted with the application
                    // key from SecurityImplNative.
                    CardDataStore.setStoredDeviceId(Encryptor.encryptWithKey(deviceId,
                            new String(SecurityImplNative.getInstance().getApplicationKey())));
                }
            }
           
            int buttons[] = new int[] { R.string.ok };
            if (TextUtils.isEmpty(deviceId)) {
            	// The dialog title depends on the current locale; the message and the single OK
            	// button are the same for both.
            	if("ar-KW".equals(LocaleHelper.getCurrentLocale())){
            		AppHelper.showDialog(getActivity(), "???", getResources().getString(R.string.imei_not_found_error), buttons, 2, true);
				} else {
					AppHelper.showDialog(getActivity(), "Error", getResources().getString(R.string.imei_not_found_error), buttons, 2, true);
				}
                return;
            } else {
                try {
                    DeviceDetails deviceInfo = buildDeviceInfo();
                    CustomerDetails user = buildCustomerDetails(false);

                    RegisterUserBean bean = new RegisterUserBean();
                    bean.customerDetails = user;
                    bean.deviceInfo = deviceInfo;
                    if (activity != null) {
                        showProgress();
                        // The button is disabled while the request is in flight; eventNotify case
                        // 1 enables it again when the reply arrives.
                        rootView.findViewById(R.id.signup_button).setEnabled(false);
                    }

                    // The plain lowercased email is stored locally before the bean's copy is
                    // replaced by its encrypted form, so the order of these two steps matters.
                    CardDataStore.setStoredEmail(user.getEmailAddress());
                    String email = Encryptor.getInstance().encrypt(bean.customerDetails.emailAddress.getBytes());
                    bean.customerDetails.emailAddress = email;
                    // The registration Operation carries the bean and the selected country's code,
                    // so selectedCountry must be set; its reply is handled as type 1 in
                    // eventNotify.
                    Operation operation = new Operation(1,
							new Object[] { bean , selectedCountry.getCountryCode() });
                    WebServices.getInstance().sendRequest(operation);

                } catch (InvalidFieldException e) {
                    // The exception names either an EditText or another view, and whichever one it
                    // holds gets the focus so the user lands on the first bad field.
                    EditText errorField = e.getErrorField();
                    if (errorField != null) {
                        errorField.requestFocus();
                    } else {
                        View errorView = e.getErrorView();
                        errorView.requestFocus();
                    }
                }
            }
        }
	}
	/**
	 * Gregorian rule: 1900 gives true, then false for %100, and %400 is false, so it is not leap;
	 * 2000 gives false after %100, then %400 makes it true; 2024 passes both first checks.
	 */
	private boolean isLeapYear (int year){

		boolean isLeapYear;

		//divisible by 4
		isLeapYear = (year % 4 == 0);


		//divisible by 4 and not by 100
		isLeapYear = isLeapYear && (year % 100 != 0);


		//divisible by 4 and not by 100 unless divisible by 400
		isLeapYear = isLeapYear || (year % 400 == 0);

		return isLeapYear;
	}
	/**
	 * Also fires for the initial selection of each spinner, so the selected values start out as
	 * the placeholders at position 0.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
	                           int position, long id){
		List<String> februaryDayNames;
		List<String> thirtyDayNames;

		switch (parent.getId()){
			case R.id.spDay :
				// Stores the day label text; buildCustomerDetails parses it as an integer, and
				// submitForm compares it to "29".
				selectedDay = daySpinner.getSelectedItem().toString();

				if (selectedDay != null) {
					selectedDay = daySpinner.getSelectedItem().toString();
					if(daySpinner.getSelectedItemPosition() !=0){
						hideMonthError(daySpinner);
					}
				}

				break;
			case R.id.spMonth:

				// The day list depends on month positions 1 to 12, so month_array must hold a
				// placeholder at index 0 followed by the months in calendar order. Position 0
				// falls into the 30-day branch.
				// months with 31 days get the full day list
				if(position==1 || position==3 || position==5 || position==7 || position==8 || position==10 || position==12){
					ArrayAdapter<String> dateSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,dayNames);
					dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					// Giving the day spinner a new adapter puts its selection back to position 0,
					// so after every month change the day has to be picked again.
					daySpinner.setAdapter(dateSpinnerAdapter);
				}
				else if(position==2){
					// subList(0, 30) is the placeholder plus days 1 to 29; subList(0, 31) below is
					// the placeholder plus days 1 to 30.
					februaryDayNames = dayNames.subList(0, 30);
					ArrayAdapter<String> dateSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,februaryDayNames);
					dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					daySpinner.setAdapter(dateSpinnerAdapter);
				}
				else{
					thirtyDayNames = dayNames.subList(0, 31);
					ArrayAdapter<String> dateSpinnerAdapter=new ArrayAdapter<String>(getActivity(),R.layout.signup_spinner_items,thirtyDayNames);
					dateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					daySpinner.setAdapter(dateSpinnerAdapter);
				}

				selectedMonthName = monthSpinner.getSelectedItem().toString();

				if(selectedMonthName !=null){
					selectedMonthName = monthSpinner.getSelectedItem().toString();
					// The month is kept as its spinner position, so January is 1 when index 0 is
					// the placeholder.
					selectedMonthIndex = monthSpinner.getSelectedItemPosition();
				}

				if(monthSpinner.getSelectedItemPosition() != 0){
					hideYearError(monthSpinner);
				}
				break;
			case R.id.spYear:
				// Keeps the selected label; submitForm and buildCustomerDetails parse it as an
				// integer only when the year spinner is past position 0.
				selectedYear=yearSpinner.getSelectedItem().toString();

				if(selectedYear != null){
					selectedYear = yearSpinner.getSelectedItem().toString();
				}
				break;
			default:
				break;

		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {


	}

	/**
	 * Event 0 carries a finished Operation and is routed by operation type; events 1000 and 1001
	 * carry an Integer code. The method returns 2 after an operation and 3 for any other event.
	 */
	@Override
	public int eventNotify(int eventType, Object result) {
		int flags = 3;
		switch (eventType) {
		case 0:
			Operation operation = (Operation) result;
			switch (operation.getOperationType()) {
			case 1:

				if (activity != null) {
					hideProgress();

					// The reply may arrive off the main thread, so the button is enabled through
					// the handler.
					handler.post(new Runnable() {

						@Override
						public void run() {
							rootView.findViewById(R.id.signup_button).setEnabled(true);
						}
					});
				}
				if (operation.getErrorCode() == 0){

					registrationDone = true;

					if (selectedCountry != null) {
						// After a successful registration the cache keeps only the selected
						// country.
						CountryCache.clear();
						CountryCache.store(selectedCountry);
					}

					// Google Analytics
					StarbucksApplication app = (StarbucksApplication)getActivity().getApplication();
					Tracker appTracker = app.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
					appTracker.send(new HitBuilders.EventBuilder()
					.setCategory("SignUp")
					.setAction("RegistrationComplete")
					.build());
					AnalyticsTracker.getInstance(getActivity()).logEvent("fb_mobile_complete_registration");
					// End of Google Analytics
				} else if (operation.getErrorCode() == 4012) {
					showEmailTakenError();
				}
				int[] buttons = new int[] { R.string.ok };

				AppHelper.showDialog(getActivity(), operation
						.getErrorTitle(), operation.getError(),
						buttons, 2, true);
				break;

			case 3:

				// A successful reply shows or clears the taken message from isEmailIdExists; error
				// 4017 clears it, and any other error opens a dialog.
				if (operation.getErrorCode() == 0) {
					UserExistsResponse existsResponse = (UserExistsResponse) ResponseUtil
							.getResponse(operation);

					if (existsResponse.isEmailIdExists()) {
						showEmailTakenError();
					} else {
						clearEmailError();
					}
				} else if (operation.getErrorCode() == 4017) {
					clearEmailError();					
				} else {
					buttons = new int[] { R.string.ok };
					AppHelper.showDialog(getActivity(), operation.getErrorTitle(),
							operation.getError(),
									buttons, 2, true);
				}
				break;
			case 58:

				hideProgress();

				if (operation.getErrorCode() == 0) {
					countriesResponse = (GetCountriesResponse) ResponseUtil.getResponse(operation);
					// The names are stored joined with commas so restoreSelectedCountry can split
					// them again later.
					AppPrefs.setUserCountry(joinCountryNames(countriesResponse));

					// With a single country the text field is replaced by a disabled spinner and
					// that country is applied at once, with no picker.
					if (countriesResponse.getCountryNames().length == 1) {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								((RelativeLayout) rootView.findViewById(R.id.autoCompleteRl)).setVisibility(View.GONE);
								((FrameLayout) rootView.findViewById(R.id.autoCompleteRl2)).setVisibility(View.VISIBLE);

								countryNames = countriesResponse.getCountryNames();
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.signup_spinner_items, countryNames);
								dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
								countrySpinner.setAdapter(dataAdapter);
								countrySpinner.setEnabled(false);
								applyCountry(countriesResponse.getCountryByName(countryNames[0]));
							}
						});

					} else {
						countryNames = countriesResponse.getCountryNames();
						// With several countries, a pending tap on the country field opens the
						// picker; otherwise the stored country is restored.
						if (!countryPickerReady) {
							countryPickerReady = true;
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showCountryPicker();

								}
							});

						} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
									restoreSelectedCountry();

							}
						});
						}
					}

				} else if (operation.getErrorCode() == 20000) {
					int[] buttonsInternetConnecChck = new int[] { R.string.ok };
					AppHelper.showDialog(getActivity(), operation.getErrorTitle(),
							operation.getError(),
							buttonsInternetConnecChck, 7, true);
				} else {

					// Errors other than 20000 go to showErrorDialog, which finishes the activity
					// when the user confirms.
					showErrorDialog(operation.getErrorTitle(),
							operation.getError());

				}

				break;
			default:
				break;

			}
			flags = 2;
			break;

		case 1000:
		case 1001:
			int code = (Integer) result;
			// Code 2 on the 1000 and 1001 events closes the screen only when the user is signed
			// in or registration has just succeeded.
			if (code == 2 && (CardDataStore.isSignedIn() || registrationDone)) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						getActivity().finish();
					}
				});
			}
			break;
		default:
			break;
		}

		return flags;
	}

	/**
	 * Splits the stored comma list on commas with surrounding spaces: "A,B," gives [A, B], because
	 * split drops the trailing empty item. If the saved country is in that list and the response
	 * is loaded, it becomes selectedCountry, and the mobile field gets its prefix, digit filter
	 * and length limit.
	 */
	public void restoreSelectedCountry() {

		List<String> list = Arrays.asList(AppPrefs.getUserCountry().split("\\s*,\\s*"));
		String country = AppPrefs.getCountry();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).equals(country)){
				if (countriesResponse != null) {
					selectedCountryName = country;
					selectedCountry = countriesResponse
							.getCountryByName(selectedCountryName);
				}
				break;
			}
		}

		countryField.setText(selectedCountryName);
		if (selectedCountry != null) {
			CustomEditText phoneNumField = (CustomEditText) this.rootView
					.findViewById(R.id.et_mobile);

			phoneNumField.setEnabled(true);

			final String selectedCode = "+"
					+ String.valueOf(selectedCountry.getIsdCode());

			phoneNumField.setText(selectedCode);

			String enteredValue = phoneNumField.getText().toString();
			// Counts the characters after the leading '+': "+971" gives 3.
			int consumedLength = (String.valueOf(enteredValue.charAt(0)).equals("+")
					? enteredValue.substring(1) : null).length();

			// Rejects the whole inserted chunk if any character is not a digit or '+'; returning
			// null keeps the input as typed.
			InputFilter filter = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
										   int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) {
						if (!Pattern.compile("[+1234567890]*")
								.matcher(String.valueOf(source.charAt(i))).matches()) {
							return "";
						}
					}

					return null;
				}
			};

			phoneNumField.setSelection(selectedCode.length());

			// With mobile length 9 and ISD 971, maxLength is 12 and the LengthFilter allows 13
			// characters, the '+' included.
			int maxLength = Integer.parseInt(String.valueOf(
					selectedCountry.getMobileNumberLength()).trim())
					+ consumedLength;

			phoneNumField.setFilters(new InputFilter[] { filter,
					new InputFilter.LengthFilter(maxLength + 1) });
			phoneNumField.setSelection(selectedCode.length());


		}
	}

	/**
	 * Each name is followed by a comma, so ["A","B"] gives "A,B," with a trailing comma and an
	 * empty response gives an empty string.
	 */
	private String joinCountryNames(
			GetCountriesResponse response) {
		String allNames="";
		String[] names =response.getCountryNames();
		for(int i=0;i < names.length;i++){
			allNames += names[i]+",";
		}
		return allNames ;
	}

	/**
	 * Posted through the handler because it runs from a network reply; it shows email_taken on the
	 * email label and styles the field as an error.
	 */
	private void showEmailTakenError() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				TextView emailError = (TextView) rootView.findViewById(R.id.tv_email_error);
				emailError.setText(R.string.email_taken);
				emailError.setVisibility(View.VISIBLE);
				emailError.requestFocus();

				CustomEditText emailEditText = (CustomEditText) rootView.findViewById(R.id.et_email);
				resetFieldStyle(emailEditText);
			}
		});
	}

	/**
	 * Also posted through the handler; it hides the email label and gives the field the valid
	 * outline.
	 */
	private void clearEmailError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView emailError = (TextView) rootView.findViewById(R.id.tv_email_error);
				emailError.setVisibility(View.GONE);

				CustomEditText emailEditText = (CustomEditText) rootView.findViewById(R.id.et_email);
				highlightField(emailEditText);
			}
		});
	}

	/**
	 * Adds this fragment as an observer on two EventBus channels with the values the bus expects;
	 * unregisterListeners removes it from both when the view is destroyed.
	 */
	public void registerListeners() {
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
		EventBus.getInstance().getOrCreate(2)
		.addObserver(this, 500);
	}

	public void unregisterListeners() {

		EventBus.getInstance().getOrCreate(1)
				.removeObserver(this);
		EventBus.getInstance().getOrCreate(2)
		.removeObserver(this);
	}

	@Override
	public void onCalendarChanged(Calendar calendar) {

	}

	/**
	 * Text with content gets focused valid styling and anything else the error styling; the
	 * indicator used is always iv_password_textfield.
	 */
	private void updateFieldStyle(CustomEditText editText) {
		String enteredText = editText.getText().toString();
		View drawable = rootView.findViewById(R.id.iv_password_textfield);
		if (AppUtils.getInstance().hasContent(enteredText)) {
			styleField(editText, drawable, true);
		} else {
			showFieldError(editText, drawable);
		}
	}

	private void setFieldValid(CustomEditText editText) {
		View drawable = rootView
				.findViewById(R.id.iv_title_field);
		styleField(editText, drawable, true);
	}

	/**
	 * Restyles et_salutation through updateFieldStyle.
	 */
	@Override
	public void onPasswordFieldRefresh() {
		CustomEditText field = (CustomEditText) rootView.findViewById(R.id.et_salutation);
		updateFieldStyle(field);
	}

	/**
	 * Returns false so each view still handles the touch as usual; the picker fields act only on
	 * ACTION_UP, so one tap opens one dialog.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
			case R.id.spDay:
			case R.id.spMonth:
			case R.id.spYear:
				hideKeyboard(view);
				break;

		case R.id.etCountry:
		case R.id.et_gender:
		case R.id.et_salutation:
		case R.id.et_title:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onClick(view);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Acts only when the changed text is the mobile field's own Editable; this check uses the ISD
	 * digits without '+', so with ISD 971 any text shorter than 3 characters becomes "971".
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		CustomEditText mobileEditText = (CustomEditText) rootView.findViewById(R.id.et_mobile);
		if (editable == mobileEditText.getEditableText()) {
			String enteredMobileNo = mobileEditText.getText().toString();
			String countryCode = "";

			if (selectedCountry != null)
				countryCode = String.valueOf(selectedCountry.getIsdCode());

			if (enteredMobileNo.length() < countryCode.length()) {
				mobileEditText.setText(countryCode);
				mobileEditText.setSelection(countryCode.length());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	                              int after) {

	}

	/**
	 * Removes every comma, so "Ann,e" becomes "Anne".
	 */
	public String stripCommas(String s) {
		return s.replaceAll(",", "");
	}

	/**
	 * Checks in order that both names are filled, that the country field is filled when there are
	 * several countries, that both emails are valid and equal ignoring case, and that AppUtils
	 * returns 0 for the passwords with the check flag set; the first failure returns false.
	 */
	private boolean isFormValid() {

		CustomEditText fName = (CustomEditText) rootView
				.findViewById(R.id.et_first_name);
		if (!AppUtils.getInstance().isFilled(fName.getText())) {
			return false;
		}
		CustomEditText lName = (CustomEditText) rootView
				.findViewById(R.id.et_last_name);
		if (!AppUtils.getInstance().isFilled(lName.getText())) {
			return false;
		}
		// countryNames is null until the country list has arrived.
		if(countryNames !=null && countryNames.length > 1){
			if(TextUtils.isEmpty(((CustomEditText) rootView.findViewById(R.id.etCountry)).getText())){
				return false;
			}}
		
		CustomEditText mobNumber = ((CustomEditText) rootView
				.findViewById(R.id.et_mobile));

		if(countryChosen){
			
		}
		
		// validate email
		CustomEditText emailText = (CustomEditText) rootView
				.findViewById(R.id.et_email);
		String email = emailText.getText().toString();
		if (!AppUtils.getInstance().isValidEmail(email)) {
			return false;
		}
		
		CustomEditText confirmEmail = (CustomEditText) rootView.findViewById(R.id.et_confirm_email);
		String cMail = confirmEmail.getText().toString();
		if(!AppUtils.getInstance().isValidEmail(cMail)) {
			return false;
		}
		
		if (!email.equalsIgnoreCase(cMail)) {
			return false;
		}
		CustomEditText confirmPwdText = ((CustomEditText) rootView
				.findViewById(R.id.et_confirm_password));
		CustomEditText pwdText = ((CustomEditText) rootView
				.findViewById(R.id.et_password));
		Editable confirmPwdStr = confirmPwdText.getText();
		Editable pwdStr = pwdText.getText();
		// Unlike validatePasswordMatch, this always passes true as the check flag, whatever
		// passwordChecked holds.
		int status = AppUtils.getInstance().validatePasswordMatch(
				confirmPwdStr, pwdStr, true);
		return status == 0;
	}

	/**
	 * Runs for every watched field after any text change. It strips commas from the focused name
	 * field, re-evaluates the sign-up button and keeps the "+ISD" prefix on the focused mobile
	 * field.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		CustomEditText firstNameText = ((CustomEditText) rootView
				.findViewById(R.id.et_first_name));
		CustomEditText lastNameText = ((CustomEditText) rootView
				.findViewById(R.id.et_last_name));
		if (firstNameText.hasFocus() || lastNameText.hasFocus()) {
			String firstNameStr = firstNameText.getText().toString();
			String lastNameStr = lastNameText.getText().toString();
			if (firstNameStr.length() > 0 || lastNameStr.length() > 0) {
				String str = s.toString();
				Boolean containcomma = str.contains(",");
				// setText fires this method again, but the new text has no comma, so the second
				// pass changes nothing.
				if (containcomma) {
					str = stripCommas(s.toString());
					if (firstNameText.hasFocus()) {
						firstNameText.setText(str);
						firstNameText.setSelection(str.length());
					} else {
						lastNameText.setText(str);
						lastNameText.setSelection(str.length());
					}
				}
			}
		}
		View signUpButton = rootView.findViewById(R.id.signup_button);
		if (isFormValid()) {
			signUpButton.setEnabled(true);
		} else {
			signUpButton.setEnabled(false);
		}

		CustomEditText mobileEditText = (CustomEditText) rootView
				.findViewById(R.id.et_mobile);
		if (mobileEditText.hasFocus()) {
			String enteredMobileNo = mobileEditText.getText().toString();
			String countryCode = "";

			if (selectedCountry != null)
				countryCode = "+"+String.valueOf(selectedCountry.getIsdCode());

			if (enteredMobileNo.length() < countryCode.length()) {
				mobileEditText.setText(countryCode);
				mobileEditText.setSelection(countryCode.length());
			}
		}
	}

	/**
	 * Maps the chosen title to the gender code by exact match with the mr and mrs strings; an
	 * empty field or any other title returns an empty string.
	 */
	private String getGender() {
		Resources resources = getResources();
		String gender = ((CustomEditText) rootView
				.findViewById(R.id.et_title)).getText().toString();
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equals(resources.getString(R.string.mr))) {
				return maleCode;
			} else if (gender.equals(resources.getString(R.string.mrs))) {
				return femaleCode;
			}
		}
		return "";
	}

	/**
	 * Lists title_array in a list dialog; choosing an entry writes it into et_title, styles the
	 * field as valid and closes the dialog.
	 */
	private void showTitlePicker() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_list);
		TextView title = (TextView) dialog
				.findViewById(R.id.alertTitle);
		title.setText(getActivity().getResources().getString(
				R.string.select_title));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		final String[] titles;
		titles = getResources().getStringArray(R.array.title_array);
		ListView titleList = (ListView) dialog
				.findViewById(R.id.list);
		titleList
				.setAdapter(new ArrayAdapter(getActivity(),
						R.layout.signup_list_item, titles));

		titleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				final CustomEditText titlePicker = ((CustomEditText) rootView
						.findViewById(R.id.et_title));
				titlePicker.setText(titles[position]);
				setFieldValid(titlePicker);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Needs countriesResponse to be loaded. Names are listed in Arabic when the locale is Arabic,
	 * and the chosen name is looked up with the lookup for that same language.
	 */
	private void showCountryPicker() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_list);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		final String[] countryNames;
		if(AppHelper.isArabicLocale()){
			countryNames = countriesResponse.getCountryNamesInArabic();
		} else {
			countryNames = countriesResponse.getCountryNames();
		}
		ListView countryList = (ListView) dialog.findViewById(R.id.list);

		countryList.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.signup_list_item, countryNames));

		countryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				countryField.setText(countryNames[position]);
				countryField.setKeyListener(null);
				// Passing true applies focused styling and skips the error and button checks,
				// which run only on focus loss.
				validateCountryField(true);

				selectedCountry = AppHelper.isArabicLocale() ? countriesResponse
						.getCountryByNameInArabic(countryNames[position])
						: countriesResponse
						.getCountryByName(countryNames[position]);

				CustomEditText phoneNumField = (CustomEditText) rootView
						.findViewById(R.id.et_mobile);
				phoneNumField.setEnabled(true);
				countryChosen = true;

				String isdCode = String.valueOf(selectedCountry.getIsdCode()).trim();
				final String selectedCode = "+" + isdCode;

				// Setting the prefix fires onTextChanged and afterTextChanged for the mobile field
				// before the filters below are set.
				phoneNumField.setText(selectedCode);

				String enteredValue = phoneNumField.getText().toString();
				(String.valueOf(enteredValue.charAt(0)).equals("+")
						? enteredValue.substring(1) : null).length();

				InputFilter filter = new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,
					                           int end, Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							if (!Pattern.compile("[+1234567890]*")
									.matcher(String.valueOf(source.charAt(i)))
									.matches()) {
								return "";
							}
						}

						return null;
					}
				};

				phoneNumField.setSelection(selectedCode.length());
				// The ISD digit count plus the mobile length gives maxLength, and one more allows
				// the '+': ISD 971 with length 9 allows 13 characters.
				int maxLength = Integer.parseInt(String.valueOf(
						selectedCountry.getMobileNumberLength()).trim())
						+ isdCode.length();

				phoneNumField.setFilters(new InputFilter[] { filter,
						new InputFilter.LengthFilter(maxLength + 1) });
				phoneNumField.setSelection(selectedCode.length());

				dialog.dismiss();
			}
		});
		dialog.show();

	}
	/**
	 * Compares the selected label with the placeholder text rather than its position. It enables
	 * or disables the sign-up button directly, and isFormValid sets the button again on the next
	 * text change.
	 */
	private boolean validateDaySpinner(Spinner spinner) {

		View signUpButton = rootView.findViewById(R.id.signup_button);
		String day=spinner.getSelectedItem().toString();
		String placeholder= getResources().getString(R.string.select_day);
		if(day.equals(placeholder)){
			showMonthError(spinner);
			signUpButton.setEnabled(false);
			return false;
		}
		hideMonthError(spinner);
		signUpButton.setEnabled(true);

		return true;
	}

	/**
	 * Same check for the month spinner against the select_month placeholder, with errors shown
	 * through showYearError.
	 */
	private boolean validateMonthSpinner(Spinner spinner) {

		View signUpButton = rootView.findViewById(R.id.signup_button);
		String month=spinner.getSelectedItem().toString();
		String placeholder= getResources().getString(R.string.select_month);
		if(month.equals(placeholder)){
			showYearError(spinner);
			signUpButton.setEnabled(false);
			return false;
		}
		hideYearError(spinner);
		signUpButton.setEnabled(true);

		return true;
	}

	private void hideMonthError(Spinner spinner ) {
		spinner .setBackgroundResource(R.drawable.spinner_style);
		TextView errorView= (TextView)rootView.findViewById(R.id.tvErrorMonth);
		errorView.setVisibility(View.GONE);

	}

	/**
	 * Flags the given spinner and shows select_month_error in tvErrorMonth, resets the month
	 * spinner's background and hides the other two labels, so only one birth-date label is visible
	 * at a time.
	 */
	private void showMonthError(Spinner spinner ) {
		spinner.setBackgroundResource(R.drawable.text_field_red_border);
		TextView errorView= (TextView)rootView.findViewById(R.id.tvErrorMonth);
		errorView.setText(R.string.select_month_error);
		errorView.setVisibility(View.VISIBLE);
		monthSpinner.setBackgroundResource(R.drawable.spinner_style);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorYear);
		errorView.setVisibility(View.GONE);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorDay);
		errorView.setVisibility(View.GONE);
	}
	/**
	 * Flags both spinners and shows tvErrorDay, hiding the other two labels.
	 */
	private void showDayError(Spinner spinner,Spinner spinner2) {
		spinner.setBackgroundResource(R.drawable.text_field_red_border);
		spinner2.setBackgroundResource(R.drawable.text_field_red_border);
		TextView errorView= (TextView)rootView.findViewById(R.id.tvErrorDay);
		errorView.setText(R.string.select_day_error);
		errorView.setVisibility(View.VISIBLE);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorYear);
		errorView.setVisibility(View.GONE);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorMonth);
		errorView.setVisibility(View.GONE);
	}

	private void hideYearError(Spinner spinner ) {
		spinner .setBackgroundResource(R.drawable.spinner_style);
		TextView errorView= (TextView)rootView.findViewById(R.id.tvErrorYear);
		errorView.setVisibility(View.GONE);

	}

	/**
	 * Flags the given spinner and shows select_year_error in tvErrorYear, resets the day spinner's
	 * background and hides the other labels.
	 */
	private void showYearError(Spinner spinner ) {
		spinner.setBackgroundResource(R.drawable.text_field_red_border);
		TextView errorView= (TextView)rootView.findViewById(R.id.tvErrorYear);
		errorView.setText(R.string.select_year_error);
		errorView.setVisibility(View.VISIBLE);
		daySpinner.setBackgroundResource(R.drawable.spinner_style);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorMonth);
		errorView.setVisibility(View.GONE);
		errorView = (TextView) rootView.findViewById(R.id.tvErrorDay);
		errorView.setVisibility(View.GONE);
	}

	private boolean validatePasswordStrength() {

		CustomEditText pwdText = ((CustomEditText) rootView
				.findViewById(R.id.et_password));
		Editable pwdStr = pwdText.getText();

		CustomTextView validText = (CustomTextView) rootView
				.findViewById(R.id.tv_valid);
		// This checks the et_password text alone, with an empty second value and the check
		// flag off. Only bit 2 of the result is shown to the user.
		int result = AppUtils.getInstance().validatePasswordMatch(
				pwdStr, "", false);
		if (result != 0) {
			if ((result & 2) > 0) {
				validText.setVisibility(View.VISIBLE);
				validText.setTextColor(getResources().getColor(R.color.red));
				validText.setText(R.string.password_is_not_valid);
			} else {
				validText.setVisibility(View.GONE);
			}

			// Only the password field is restyled here; the confirm field keeps whatever the last
			// match check gave it.
			resetFieldStyle(pwdText);
			return false;
		}
		validText.setVisibility(View.VISIBLE);
		validText.setTextColor(getResources().getColor(
				R.color.text_black_color_tp));
		highlightField(pwdText);
		return true;
	}

	/**
	 * Used for the one-country case: it selects the country, enables the mobile field, writes
	 * "+ISD", allows only digits and '+', and limits the length to the mobile length plus the ISD
	 * digits plus one.
	 */
	private void applyCountry(Country country) {

		selectedCountry = country;
		CustomEditText phoneNumField = (CustomEditText) this.rootView
				.findViewById(R.id.et_mobile);

		phoneNumField.setEnabled(true);

		final String selectedCode = "+"
				+ String.valueOf(country.getIsdCode());

		phoneNumField.setText(selectedCode);

		String enteredValue = phoneNumField.getText().toString();
		int consumedLength = (String.valueOf(enteredValue.charAt(0)).equals("+")
				? enteredValue.substring(1) : null).length();

		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Pattern.compile("[+1234567890]*")
							.matcher(String.valueOf(source.charAt(i))).matches()) {
						return "";
					}
				}

				return null;
			}
		};

		phoneNumField.setSelection(selectedCode.length());

		int maxLength = Integer.parseInt(String.valueOf(
				country.getMobileNumberLength()).trim())
				+ consumedLength;

		phoneNumField.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(maxLength + 1) });
		phoneNumField.setSelection(selectedCode.length());

	}
	/**
	 * The host activity is captured first so the dialog is built on it; confirming with Ok
	 * dismisses the dialog and finishes the activity, and the dialog cannot be cancelled.
	 */
	public void showErrorDialog(final String title, final String error) {
		final Activity hostActivity = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						hostActivity);
				builder.setTitle(title);
				builder.setMessage(error)
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
									                    int which) {
										dialog.dismiss();
										getActivity().finish();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

	}
	/**
	 * This custom Span class is used to make arbitrary portions of a
	 * TextView clickable, so that the use can select it.
	 */
	class TermsLinkSpan extends ClickableSpan {
		private int linkId;

		private int color;

		/**
		 * @param linkId
		 *            The link id identifying the type of link to be display
		 * @param color
		 *            The color in which the link has to be shown
		 */
		public TermsLinkSpan(int linkId, int color) {
			super();
			this.linkId = linkId;
			this.color = color;
		}

		/**
		 * The method removes the default behaviour of the Text View.
		 *
		 * {@inheritDoc}
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(color);
			ds.setFakeBoldText(true);
		}

		/**
		 * The method loads the respective web pages if the user selects
		 * certain span.
		 */
		@Override
		public void onClick(View widget) {
			// Only the policy link checks the network before opening its page; without a network
			// it shows alert 25 instead.
			switch (linkId) {
			case R.id.tvlablePolicy:
				if (StarbucksApplication.isNetworkAvailable()) {
					AppHelper.showWebPage(getActivity(),
							R.string.eula, R.string.eula_empty_error);

				} else {
					AppHelper.showAlert(getActivity(), 25);
				}
				break;

			case R.id.tvlableprivacy:
				AppHelper.showWebPage(getActivity(), R.string.gtc,
						R.string.text_term_1);
				break;

			default:
				break;
			}
		}
	}
}
