/*
 * Shows a password prompt in the shared password-confirmation layout and enables its continue
 * button only for text that AppUtils.isStrongPassword accepts. On continue it sends an encrypted
 * VERIFY_PASSWORD operation through WebServices while the host activity shows a loading view. The
 * reply arrives asynchronously through eventNotify, which receives events because
 * registerListeners subscribes the fragment to EventBus channels 1 and 2 in onCreateView;
 * onDestroyView unsubscribes it. On success the dialog is dismissed and event 1001 is posted on
 * channel 2, an invalid password clears the field and shows an error dialog, and cancel posts
 * event 1000 before dismissing.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.VerifyPassword;
import com.jaldara.mena.ui.BaseStarBucksActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LoadingView;

public class GiftPasswordDialogFragment extends BaseDialogFragment implements
		OnClickListener, TextWatcher, EventHandler {

	private static GiftPasswordDialogFragment instance = null;
	private View rootView;
	private BaseStarBucksActivity activity;
	private CustomEditText passwordField;
	private String currencyCode;
	private String cardDesignId;
	private int amount;
	/**
	 * Static, so every instance of this class shares it, and it is replaced by whichever instance
	 * ran onCreateView last; it is bound to the thread that ran onCreateView, so runnables posted
	 * to it run there.
	 */
	private static Handler handler;

	public static GiftPasswordDialogFragment newInstance(
			boolean showAsDialog) {
		// The flag goes into the arguments Bundle under show_as_dialog, so it survives when the
		// framework re-creates the fragment.
		instance = new GiftPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("show_as_dialog", showAsDialog);

		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_password_confirmation, container, false);

		// Prevent capturing screenshot
		getActivity().getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);

		CustomTextView title = (CustomTextView) rootView
				.findViewById(R.id.head_textview);
		title.setText(R.string.gift_password_dialog_title);

		CustomButton continueButton = (CustomButton) rootView
				.findViewById(R.id.continue_button);
		continueButton.setText(R.string.button_continue);
		// Stays disabled until onTextChanged sees text that isStrongPassword accepts.
		continueButton.setEnabled(false);
		continueButton.setOnClickListener(this);

		CustomButton cancelButton = (CustomButton) rootView
				.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		passwordField = (CustomEditText) rootView
				.findViewById(R.id.password_edit_field);
		passwordField.addTextChangedListener(this);

		CustomTextViewFont showTextView = (CustomTextViewFont) rootView
				.findViewById(R.id.show);
		showTextView.setOnClickListener(this);

		// Subscribing here pairs with unregisterListeners in onDestroyView, so bus events reach
		// this fragment only while its view exists.
		registerListeners();

		handler = new Handler();
		// Read from the hosting activity's intent; getExtras returns null when that intent has no
		// extras, and getInt yields 0 when amount is absent.
		Bundle extras = getActivity().getIntent().getExtras();
		cardDesignId = extras.getString("card_design_id");
		currencyCode = CountryCache.getCurrencyCode();
		amount = extras.getInt("amount");

		return rootView;
	}

	private String getPasswordText() {
		return passwordField.getText().toString();
	}

	/**
	 * Runs through runOnUiThread because handleOperationResult calls it and this class does not
	 * fix which thread delivers results; a null argument leaves the field empty.
	 */
	private void setPasswordText(final String pass) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				passwordField.setText(pass);
			}
		});
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {

		case R.id.continue_button:
			VerifyPassword verifyPass = new VerifyPassword();
			// Only the encrypted bytes of the typed text go into the request; getBytes uses the
			// platform default charset.
			verifyPass.setPassword(Encryptor.getInstance().encrypt(
					getPasswordText().getBytes()));

			Operation verifyPasswordOperation = new Operation(
					OperationType.VERIFY_PASSWORD, new Object[] { verifyPass });
			WebServices.getInstance().sendRequest(verifyPasswordOperation);
			// handleOperationResult hides this loading view when the VERIFY_PASSWORD reply
			// arrives, whatever its error code.
			showMessage(getResources().getString(R.string.progress_please_wait));
			break;

		case R.id.cancel_button:
			// Posts event 1000 with value 14 on channel 2 before dismissing; the success path in
			// handleOperationResult posts 1001 with the same value.
			StarbucksApplication.postEvent(2, 1000, 14);

			dismissSelf();
			break;

		case R.id.show:
			togglePasswordVisibility(v);
			break;

		default:
			break;
		}

	}

	/**
	 * The check compares the whole input type with the bare visible-password variation, which is
	 * exactly what the else branch sets. After the first tap the two branches therefore alternate
	 * between masked and visible text, and the label swaps with them.
	 */
	private void togglePasswordVisibility(final View v) {
		TextView showEdit = (TextView) v;
		CustomEditText passwordField = (CustomEditText) rootView
				.findViewById(R.id.password_edit_field);
		if (passwordField.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			showEdit.setText(R.string.password_show_label);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			showEdit.setText(R.string.password_hide_label);
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		String pwd = passwordField.getText().toString();
		if (!TextUtils.isEmpty(pwd)) {
			// Resetting the input type can move the cursor, so it is put back after the last
			// character.
			passwordField.setSelection(pwd.length());
		}
		applyTypeface(passwordField);
	}

	/**
	 * Acts only while the field is empty and the fragment is attached to a BaseStarBucksActivity,
	 * reloading the font the field names for its empty state.
	 */
	private void applyTypeface(CustomEditText editText) {
		if (editText.getText().length() == 0 && activity != null) {
			String fontFile = editText.getEmptyTextFont();
			if (fontFile != null)
				editText.setTypeface(AppUtils.getInstance().loadTypeface(activity, fontFile));
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseStarBucksActivity) {
			this.activity = (BaseStarBucksActivity) activity;
		}
	}

	@Override
	public void onResume() {
		// Looked up again from getView, so the field belongs to the view that currently exists.
		passwordField = (CustomEditText) getView().findViewById(
				R.id.password_edit_field);
		passwordField.requestFocus();

		// The 100 ms delay lets the focus request take effect before showSoftInput is called for
		// the field.
		passwordField.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager showKeyboard = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				showKeyboard.showSoftInput(passwordField, 0);

			}
		}, 100);

		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unregisterListeners();
	}

	@Override
	public void afterTextChanged(final Editable s) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {

		// Enable or Disable continue button
		updateContinueButton();
	}

	/**
	 * Runs after every text change, so the button always matches the current text; for example,
	 * setPasswordText(null) re-runs this check on an empty string.
	 */
	private void updateContinueButton() {
		CustomEditText passwordField = (CustomEditText) rootView
				.findViewById(R.id.password_edit_field);
		String password = passwordField.getText().toString();
		View continueButton = rootView.findViewById(R.id.continue_button);
		if ((AppUtils.getInstance().isStrongPassword(password))) {
			continueButton.setEnabled(true);
		} else {
			continueButton.setEnabled(false);
		}
	}

	/**
	 * The cast assumes event 0 always carries an Operation. Returns 2 after handling a
	 * VERIFY_PASSWORD result and 3 for any other operation type, leaving that result unclaimed.
	 */
	private int handleOperationResult(final Object data) {
		final Operation operation = (Operation) data;

		// handle verify password call here only
		if (operation.getOperationType() == OperationType.VERIFY_PASSWORD) {
			AppLogger.log(Log.ERROR,
					"DISMISS PROGRESS oF GiftPwdDialog called!!!");
			hideProgress();
			if (operation.getErrorCode() == 0) {
				// Dismissal is posted to the handler instead of running inline, so it happens on
				// the handler's thread after this method has returned.
				handler.post(new Runnable() {

					@Override
					public void run() {
						dismissSelf();
					}
				});
				StarbucksApplication.postEvent(2, 1001, 14);
			} else if (operation.getErrorCode() == Operation.ERROR_INVALID_PASSWORD) {
				setPasswordText(null);

				int[] resIds = { R.string.ok_button_caption };
				// Uses the activity field, which is null after onDetach; the id 22 passed here is
				// the value eventNotify checks under event 1000.
				AppHelper.showDialog(activity, getResources().getString(
						R.string.invalid_password_title), getResources()
						.getString(R.string.invalid_password_message),
						resIds, 22, true);
			} else {
				int resIds[] = { R.string.ok_button_caption };
				AppHelper.showDialog(getActivity(), operation.getErrorTitle(),
						operation.getError(), resIds,
						22, true);
			}
			return 2;
		}
		return 3;
	}

	@Override
	public int eventNotify(final int eventType, final Object obj) {
		int retVal = 3;
		switch (eventType) {
		case 0:
			retVal = handleOperationResult(obj);
			break;
		case 19:
			retVal = 2;
			handler.post(new Runnable() {

				@Override
				public void run() {
					dismissSelf();
				}
			});
			break;

		case 1001:
			handler.post(new Runnable() {

				@Override
				public void run() {
					AppLogger.log(Log.ERROR, "DISMISS dialog oF GiftPwdDialog called!!!");
					dismissSelf();
				}
			});
			break;

		case 1000:
			retVal = 2;
			// Id 22, used by both password error dialogs, only logs and keeps this dialog open;
			// any other id posts a dismiss.
			switch (((Integer) obj).intValue()) {
			case 22:
				AppLogger.log(Log.ERROR, "VERIFY_PASSWORD CLICKED..............");
				break;
			default:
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
		return retVal;
	}

	/**
	 * Passes 1000 as the second argument on both channels; unregisterListeners removes the
	 * observer from the same two channels.
	 */
	public void registerListeners() {
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
		EventBus.getInstance().getOrCreate(2)
				.addObserver(this, 1000);
	}

	public void unregisterListeners() {
		EventBus.getInstance().getOrCreate(1).removeObserver(this);
		EventBus.getInstance().getOrCreate(2)
				.removeObserver(this);
	}

	private void hideProgress() {
		// The cast assumes the attached BaseStarBucksActivity also implements LoadingView; while
		// detached the call is skipped.
		if (activity != null) {
			((LoadingView) activity).hide();
		}
	}

	private void showMessage(final String message) {
		if (activity != null) {
			((LoadingView) activity).show(message);
		}
	}

}
