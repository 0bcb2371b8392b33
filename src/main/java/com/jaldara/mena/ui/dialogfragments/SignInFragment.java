/*
 * Sign-in dialog: it collects an email and a password and sends an encrypted login request through
 * WebServices. The sign-in button is enabled only when the email is valid and the password is not
 * blank. Before sending, it stores the email in CardDataStore and passes the plain password as the
 * operation's second parameter, which the reply handler saves only after a successful login. The
 * reply arrives as event 0 on bus channel 1. Success logs analytics, caches country details,
 * stores the profile and sign-in state, and closes; pending email verification opens another
 * dialog; other errors show a popup. Event 19 closes the dialog.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.LoginRequest;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.CardDataStore;
import app.util.LoadingView;
import app.util.LocaleHelper;
import app.util.InboxManager;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.TypefaceSpan;
import app.util.UserProfileDao;

public class SignInFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher, EventHandler
{
	/**
	 * Set by newInstance and cleared in onDestroy.
	 */
	private static SignInFragment instance = null;

	private View rootView;

	private CustomButton cancelButton;

	private CustomButton signInButton;

	private CustomEditText emailField;

	private CustomEditText passwordField;

	public boolean dialogShown = false;

	/**
	 * Host activity, set in onAttach and cleared in onDetach. It guards the LoadingView casts and
	 * the typeface loading.
	 */
	private Activity activity;

	/**
	 * Static and replaced every time onCreateView runs. eventNotify uses it to post the event-19
	 * dismissal onto the thread that built the view.
	 */
	private static Handler handler;

	/**
	 * -1 means no entry point was given. It is passed to AppHelper.saveSignInState when sign-in
	 * succeeds.
	 */
	private int entryPoint = -1;

	public static SignInFragment newInstance(boolean showAsDialog)
	{

		instance = new SignInFragment();
		Bundle args = new Bundle();
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Restores the value that setEntryPoint also wrote into the arguments, so a re-created
		// dialog keeps it; the default is -1 when it was never set.
		entryPoint = getArguments().getInt("entry_point", -1);

		// FLAG_SECURE is set on the host activity's window and keeps its contents, including the
		// password entry, out of screenshots and non-secure displays.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		rootView = inflater.inflate(R.layout.fragment_signin, container, false);
		cancelButton = (CustomButton) rootView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		signInButton = (CustomButton) rootView.findViewById(R.id.confirm_button);
		// Starts disabled; updateSignInButtonState enables it only once both fields pass their
		// checks.
		signInButton.setEnabled(false);
		signInButton.setOnClickListener(this);

		TextView termsText = (TextView) rootView.findViewById(R.id.signup_terms_link);
		// LinkMovementMethod is what routes taps to the ClickableLinkSpan inside this text.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		termsText.setText(buildClickableText(getResources().getString(R.string.by_continuing_you_agree_to_our)),
				TextView.BufferType.SPANNABLE);
		// Must run before any text change is handled, because onTextChanged reads both fields.
		bindViews(rootView);
		registerEvents();

		setupViews(rootView);

		// Created on the thread running onCreateView, so the posted dismissal in eventNotify runs
		// there.
		handler = new Handler();

		Tracker tracker = ((StarbucksApplication)getActivity().getApplication())
				.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
		tracker.setScreenName("SignInView");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		// The email field is looked up again from getView and given focus each time the fragment
		// resumes.
		this.emailField = (CustomEditText) getView().findViewById(R.id.email_text_field);
		emailField.requestFocus();
		// The keyboard request is posted 100 ms later instead of being made at once, so it comes
		// after the focus request above.
		emailField.postDelayed(new Runnable()
		{

			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(emailField, 0);
			}
		}, 100);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private SpannableStringBuilder buildClickableText(String plainText)
	{

		// lastIndex is where the original text ends and the appended text begins.
		int lastIndex = plainText.length();

		String openText = getResources().getString(R.string.terms_open_text);
		String linkText = getResources().getString(R.string.terms_link_text);

		// Worked example: with plainText of length 10 and openText of length 5, lastIndex is 10
		// and linkEndIndex is 15. The clickable span and the light font then cover positions 10 to
		// 15, which is openText.
		int linkEndIndex = plainText.length() + openText.length();

		SpannableStringBuilder plainTextBuilder = new SpannableStringBuilder(plainText);
		plainTextBuilder.append(openText);
		plainTextBuilder.append(linkText);

		plainTextBuilder.setSpan(new ClickableLinkSpan(R.id.signup_terms_link, getResources().getColor(
				R.color.filter_on_color)), lastIndex, linkEndIndex, Spanned.SPAN_INTERMEDIATE);

		int textSize = getResources().getDimensionPixelSize(R.dimen.signup_bg_text_font_size);
		Typeface normalFontFace = AppUtils.getInstance().loadTypeface(getActivity(),
				getResources().getString(R.string.font_name_bariol_light));
		plainTextBuilder.setSpan(new TypefaceSpan(normalFontFace, textSize), lastIndex, linkEndIndex,
				Spanned.SPAN_INTERMEDIATE);

		Typeface boldFontFace = AppUtils.getInstance().loadTypeface(getActivity(),
				getResources().getString(R.string.font_name_bariol_bold));
		int linkTextSize = getResources().getDimensionPixelSize(R.dimen.signup_bg_link_text_font_size);
		// The bold font covers all of plainText (0 to lastIndex). The next span bolds exactly one
		// character, the first of linkText at linkEndIndex.
		plainTextBuilder.setSpan(new TypefaceSpan(boldFontFace, linkTextSize), 0, lastIndex,
				Spanned.SPAN_INTERMEDIATE);
		plainTextBuilder.setSpan(new TypefaceSpan(boldFontFace, linkTextSize), linkEndIndex, linkEndIndex + 1,
				Spanned.SPAN_INTERMEDIATE);

		return plainTextBuilder;

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	/**
	 * Span drawn in the colour passed to the constructor, bold and without an underline. Its click
	 * action is chosen by the id given at construction, and only signup_terms_link has one.
	 */
	class ClickableLinkSpan extends ClickableSpan
	{
		private int spanId;
		private int linkColor;

		public ClickableLinkSpan(int id, int color)
		{
			this.spanId = id;
			this.linkColor = color;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Replaces ClickableSpan's default underlined link styling with the fixed colour and
			// fake bold.
			ds.setUnderlineText(false);
			ds.setColor(linkColor);
			ds.setFakeBoldText(true);
		}

		public void onClick(View widget)
		{
			switch (spanId)
			{
				case R.id.signup_terms_link:
					// Sign-in closes first, then DialogBackgroundActivity opens with dialog_type
					// 8.
					dismiss();
					Intent intent = new Intent(getActivity(), DialogBackgroundActivity.class);
					intent.putExtra("dialog_type", 8);
					startActivity(intent);
					break;
			}
		}
	}

	private void setupViews(View rootView)
	{

	}

	private void bindViews(View rootView)
	{

		((CustomTextViewFont) rootView.findViewById(R.id.trouble_signing_in)).setOnClickListener(this);
		// Both fields share this fragment as their TextWatcher, so typing in either one re-checks
		// the button state.
		emailField = (CustomEditText) rootView.findViewById(R.id.email_text_field);
		emailField.addTextChangedListener(this);

		passwordField = (CustomEditText) rootView.findViewById(R.id.password_text_field);
		passwordField.addTextChangedListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Both channels registered in registerEvents are released here.
		unregisterEvents();
		if (instance != null)
		{
			instance = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.confirm_button:
				// The keyboard is hidden using the email field's window token before the request
				// starts.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
				attemptSignIn();
				break;
			case R.id.cancel_button:
				imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
				dismissSelf();
				break;


			// The view with this id works as the show/hide password toggle, and its own label
			// switches between the show and hide strings.
			case R.id.trouble_signing_in:
				togglePasswordVisibility(v);
				break;

			default:
				break;
		}

	}

	private void attemptSignIn()
	{

		String email = emailField.getText().toString().toLowerCase().trim();
		String plainPassword = passwordField.getText().toString();

		// The password is not trimmed; it is encrypted exactly as typed.
		String password = Encryptor.getInstance().encrypt(plainPassword.getBytes());

		// Saved before the device-id check, so even an attempt that stops there updates the stored
		// email that ResendEmailVerificationFragment later reads.
		CardDataStore.setStoredEmail(email);

		String deviceId = DeviceInfo.getEncryptedDeviceId();
		int[] buttons = { R.string.okay };

		// Without an encrypted device id, no request is sent. A popup is shown instead, with its
		// title picked by the current locale.
		if (TextUtils.isEmpty(deviceId))
		{
			if ("ar-KW".equals(LocaleHelper.getCurrentLocale()))
			{
				AppHelper.showDialog(getActivity(), "\u062e\u0637\u0623",
						getResources().getString(R.string.device_id_not_found_descrption), buttons,
						1, true);
			}
			else
			{
				AppHelper.showDialog(getActivity(), "Error",
						getResources().getString(R.string.device_id_not_found_descrption), buttons,
						1, true);
			}

			return;
		}

		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setEmailAddress(Encryptor.getInstance().encrypt(email.getBytes()));
		loginRequest.setPassword(password);
		if(activity != null)
		{
			((LoadingView)activity).show(getResources().getString(R.string.signin_processing_description));
		}
		// The plain password rides along as parameter 1, so handleSignInResponse can read it from
		// getOperationParams after a successful login.
		Operation signInOperation = new Operation(OperationType.SIGN_IN,
				new Object[] { loginRequest, plainPassword });
		WebServices.getInstance().sendRequest(signInOperation);
	}

	private void togglePasswordVisibility(View v)
	{
		TextView showTextView = (TextView) v;
		int inputType = passwordField.getInputType();

		// Only this exact combination counts as visible. Any other input type, including one with
		// extra flags, is treated as hidden and switched to visible.
		if (inputType == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT))
		{
			showTextView.setText(R.string.show_password);
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		else
		{
			showTextView.setText(R.string.hide_password);
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}

		String password = passwordField.getText().toString();

		if (!TextUtils.isEmpty(password))
		{
			// Places the cursor at the end of the existing text after the type change; skipped
			// when the field is empty.
			passwordField.setSelection(password.length());
		}

		updatePasswordTypeface();
	}

	private void updatePasswordTypeface()
	{
		// Acts only on an empty field while attached. It applies the font named by
		// getEmptyTextFont and otherwise leaves the typeface alone.
		if (passwordField.getText().length() == 0 && activity != null)
		{
			String emptyText = passwordField.getEmptyTextFont();

			if (emptyText != null)
			{
				Typeface typeface = AppUtils.getInstance().loadTypeface(activity, emptyText);
				passwordField.setTypeface(typeface);
			}
		}
	}

	private void updateSignInButtonState()
	{
		String email = emailField.getText().toString().trim();
		String password = passwordField.getText().toString();

		// Only the email is trimmed. The password just has to pass isNotBlank, so it is checked as
		// typed.
		if (AppUtils.getInstance().isValidEmail(email) && AppUtils.getInstance().isNotBlank(password))
		{
			signInButton.setEnabled(true);
		}
		else
		{
			signInButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs on every edit in either field, keeping the button state in step with both.
		updateSignInButtonState();

	}

	public void registerEvents()
	{
		// Registered when the view is created and removed in onDestroy, so replies are handled
		// only while this fragment exists.
		EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);

		EventBus.getInstance().getOrCreate(2).addObserver(this, 500);
	}

	public void unregisterEvents()
	{
		EventBus.getInstance().getOrCreate(1).removeObserver(this);
		EventBus.getInstance().getOrCreate(2).removeObserver(this);
	}


	/**
	 * Handling of network event
	 * 
	 * @param data
	 */
	private void handleSignInResponse(Object data)
	{

		// Check the error code of the operation to get whether the operation
		// completed successfully or not.

		final Operation operation = (Operation) data;
		// Replies for other operation types on this channel are ignored entirely, including the
		// loading view, which is left as it is.
		if (operation.getOperationType() == OperationType.SIGN_IN)
		{
			if (operation.getErrorCode() == 0)
			{
				((StarbucksApplication)getActivity().getApplication()).getTracker(StarbucksApplication.TrackerType.APP_TRACKER).send(
						new HitBuilders.EventBuilder().setCategory("SignIn")
								.setAction("AppLaunched")
								.build());

				((StarbucksApplication) getActivity().getApplication()).getTracker(
						StarbucksApplication.TrackerType.APP_TRACKER).send(
						new HitBuilders.EventBuilder().setCategory("UserCategory")
								.setAction("User Sign In / User Sign Up")
								.build());
				AnalyticsTracker.getInstance(getActivity()).logEvent("fb_mobile_activate_app");

				// Index 1 holds the plain password that attemptSignIn attached; it is saved only
				// on this success path.
				String password = (String) operation.getOperationParams()[1];
				CardDataStore.setSavedPassword(password);

				LoginClientResponse loginInfo = (LoginClientResponse) ResponseUtil.getResponse(operation);
				Country details = loginInfo.getCountryDetails();
				// The country details from the login response supply the warning duration and the
				// default store location.
				AppPrefs.setDuration(details.getOtherCountryWarningDuration());
				AppPrefs.setDefaultStoreLocation(details.getDefaultStoreLocation());

				// Add user country information to cache
				CountryCache.clear();
				// The cache is cleared first, so afterwards it is rebuilt from this response's
				// country details.
				CountryCache.store(details);

				UserProfileDao.insertUserProfile(loginInfo);
				// The entryPoint chosen through setEntryPoint or the arguments is passed through
				// to the saved sign-in state.
				AppHelper.saveSignInState(getActivity(), true, loginInfo.getCustomerId(),entryPoint);

				AppLogger.log(getClass().getName(), "Login successful customer Id:"+loginInfo.getCustomerId());

				// Dismiss the dialog on success
				dismissSelf();

				// If notifications is enabled refresh the notification count
				if (NotificationManagerCompat.from(StarbucksApplication.appContext).areNotificationsEnabled() && StarbucksApplication.isNetworkAvailable())
				{
					// Refreshes the inbox only when notifications are enabled for the app and a
					// network is available.
					InboxManager.getInstance().refresh();
				}
			}
			else if (operation.getErrorCode() == Operation.ERROR_EMAIL_VERIFICATION_PENDING)
			{
				// The server's error title and message are handed to DialogBackgroundActivity
				// under dialog_type 16, then sign-in closes.
				Intent intent = new Intent(getActivity(), DialogBackgroundActivity.class);
				intent.putExtra("dialog_type", 16);
				intent.putExtra("DIALOG_TITLE", operation.getErrorTitle());
				intent.putExtra("DIALOG_MESSAGE", operation.getError());
				startActivity(intent);
				dismiss();
			}
			else
			{
				int[] buttons = { R.string.okay };
				AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(), buttons,
						1, true);
			}

			// Runs after every SIGN_IN outcome, so the loading view is hidden on success, pending
			// verification and error alike.
			if(activity != null)
			((LoadingView)activity).hide();

		}
	}

	public void setEntryPoint(int requestCode)
	{
		// Needs the arguments bundle that newInstance creates; without it, the putInt below has no
		// bundle to write to.
		entryPoint = requestCode;
		// Kept in the arguments too, so a re-created dialog has it.
		getArguments().putInt("entry_point", requestCode);
	}

	@Override
	public int eventNotify(int eventCode, Object data)
	{
		// Most events return 3; event 19 returns 2.
		int control = 3;

		switch (eventCode)
		{
			case 1000:
				((Integer) data).intValue();
				break;

			case 1001:
				final int value = (Integer) data;
				switch (value)
				{
					case 1:
						AppLogger.log(Log.ERROR,"SIGN IN CLICKED..............");
				}

				break;

			case 0:
				// Event 0 carries an Operation; handleSignInResponse casts its data to that type.
				handleSignInResponse(data);
				break;
			case 19:
				control=2;
				// The dismissal is posted through the handler instead of running inside
				// eventNotify, so it happens on the thread that built the view.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						dismissSelf();
					}
				});
				break;


		}

		return control;

	}

}
