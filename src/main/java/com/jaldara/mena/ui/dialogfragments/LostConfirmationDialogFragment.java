/*
 * Asks for the account password before a card is reported lost, then chains two server calls.
 * First it sends an encrypted VERIFY_PASSWORD operation; if that succeeds and a loyalty card is
 * stored locally, it sends DEACTIVATE_CARD with that card's encrypted number and the cached
 * country code. Both replies arrive as event 0 in eventNotify, after registerListeners subscribes
 * the fragment to EventBus channels 1 and 2 in onCreateView; onDestroyView unsubscribes it. The
 * host's loading view stays up across both calls. A successful deactivation clears the stored card
 * and opens DialogBackgroundActivity with dialog type 17, and event 1000 carrying 17 leads to
 * HomeActivity.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
import com.jaldara.mena.request.bean.DeactivateCardRequest;
import com.jaldara.mena.request.bean.VerifyPassword;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.BaseStarBucksActivity;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import app.util.CountryCache;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.AppLogger;
import app.util.LoyaltyCardDao;
import app.util.Encryptor;
import app.util.EventHandler;
import app.util.EventBus;
import app.util.LoadingView;

public class LostConfirmationDialogFragment extends BaseDialogFragment
 implements OnClickListener, TextWatcher, EventHandler {

	private static LostConfirmationDialogFragment instance = null;
	private View rootView;
	private BaseStarBucksActivity activity;
	private CustomEditText passwordField;
	
	/**
	 * Static and shared across instances; each onCreateView replaces it with a handler bound to
	 * the creating thread, and eventNotify posts navigation and dismissals to it.
	 */
	private static Handler handler = null;

	public static LostConfirmationDialogFragment newInstance(
			boolean showAsDialog) {
		instance = new LostConfirmationDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("show_as_dialog", showAsDialog);
		// The showAsDialog flag is kept in the arguments under show_as_dialog, so it survives when
		// the framework re-creates the fragment.
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Prevent capturing screenshot
		getActivity().getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);

		rootView = inflater.inflate(R.layout.dialog_password_confirmation, container, false);
		CustomTextView title = (CustomTextView) rootView.findViewById(R.id.head_textview);
		title.setText(R.string.report_lost_password_title);

		CustomButton continueButton = (CustomButton) rootView
				.findViewById(R.id.continue_button);
		continueButton.setText(R.string.button_continue);
		// Becomes enabled only when onTextChanged finds a password that isStrongPassword accepts.
		continueButton.setEnabled(false);
		continueButton.setOnClickListener(this);

		CustomButton cancelButton = (CustomButton) rootView
				.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		CustomEditText editText = (CustomEditText) rootView.findViewById(R.id.password_edit_field);
		editText.addTextChangedListener(this);
		
		CustomTextViewFont showTextView = (CustomTextViewFont) rootView.findViewById(R.id.show);
		showTextView.setOnClickListener(this);
		// The same view as editText above, stored for getPasswordText and setPasswordText.
		passwordField = (CustomEditText) rootView
				.findViewById(R.id.password_edit_field);
		
		// register for event bus events
		registerListeners();
		
		handler = new Handler();
		return rootView;
	}

	private String getPasswordText()
	{
		return passwordField.getText().toString();
	}

	private void setPasswordText(final String pass) {
		// Runs through runOnUiThread because handleOperationResult calls it from whatever thread
		// delivers the result; null leaves the field empty.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				passwordField.setText(pass);
			}
		});
	}

	@Override
	public void onResume() {
		// Looked up again from getView, so focus and the keyboard target the view that currently
		// exists.
		passwordField = (CustomEditText)getView().findViewById(R.id.password_edit_field);
        passwordField.requestFocus();
        
		// The 100 ms delay lets the focus request take effect before showSoftInput is called for
		// the field.
		passwordField.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager showKeyboard = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				showKeyboard.showSoftInput(passwordField, 0);
				
			}
		}, 100);
        
		super.onResume();
	}

	@Override
	public void onClick(final View v) {
		
		switch (v.getId()) {

		case R.id.continue_button:

			VerifyPassword verifyPass = new VerifyPassword();
			// Only the encrypted default-charset bytes of the typed text are sent.
			verifyPass.setPassword(Encryptor.getInstance().encrypt(
					getPasswordText().getBytes()));
			
			Operation verifyPasswordOperation = new Operation(
					OperationType.VERIFY_PASSWORD, new Object[] { verifyPass });
			// The loading view shown here stays visible through the follow-up DEACTIVATE_CARD call
			// until handleOperationResult hides it.
			showMessage(getResources().getString(R.string.progress_please_wait));
			WebServices.getInstance().sendRequest(verifyPasswordOperation);
			
			break;

		case R.id.cancel_button:
			// Dismisses without posting any event.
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
	 * exactly what the else branch sets, so after the first tap the branches alternate and the
	 * label follows.
	 */
	private void togglePasswordVisibility(final View v) {
		TextView showEdit = (TextView) v;
		CustomEditText passwordField = (CustomEditText)rootView.findViewById(R.id.password_edit_field); 
		if(passwordField.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
		{
			showEdit.setText(R.string.password_show_label);
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else
		{
			showEdit.setText(R.string.password_hide_label);
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		String pwd = passwordField.getText().toString();
		if(!TextUtils.isEmpty(pwd))
		{
			// The cursor is put back after the last character once the input type has changed.
			passwordField.setSelection(pwd.length());
		}
		applyTypeface(passwordField);
	}
	
	/**
	 * Only while the field is empty and the fragment is attached to a BaseStarBucksActivity is the
	 * field's empty-state font reloaded.
	 */
	private void applyTypeface(CustomEditText editText){
		if(editText.getText().length() == 0 && activity != null){
			String fontFile = editText.getEmptyTextFont(); 
			if(fontFile != null)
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
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
	
	@Override
    public void onDestroyView() {
		super.onDestroyView();
		
		//unregister to event bus events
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
		
		//enable/disable continue button
		updateContinueButton();
	}
	
	/**
	 * Re-evaluated on every text change, including the clear done by setPasswordText(null).
	 */
	private void updateContinueButton(){
		CustomEditText passwordField = (CustomEditText) rootView.findViewById(R.id.password_edit_field);
		String password = passwordField.getText().toString();
		View continueButton = rootView.findViewById(R.id.continue_button);
		if ((AppUtils.getInstance().isStrongPassword(password))) {
			continueButton.setEnabled(true);
		}else{
			continueButton.setEnabled(false);
		}
	}

	// Deals with the api responses from the server and displays the msg to
	// the user according to the response code.

	private int handleOperationResult(final Object data) {

		// DEACTIVATE_CARD is checked first and then VERIFY_PASSWORD; either one returns 2 once
		// handled.
		final Operation operation = (Operation) data;

		// deactivate card response
		if (operation.getOperationType() == OperationType.DEACTIVATE_CARD) {
			// This reply ends the chain begun in onClick, so the loading view is hidden for both
			// success and failure.
			hideProgress();
			if (operation.getErrorCode() == 0) {
				// remove the stored loyalty card
				LoyaltyCardDao.clearTable("LoyaltyCard");
				(new Handler(StarbucksApplication.appContext.getMainLooper()))
						.post(new Runnable() {
							// Posted to the main looper of the application context, so the
							// activity starts on the UI thread whatever thread delivered the
							// reply; the server's title becomes the dialog title and 17 the dialog
							// type.
							public void run() {
								Intent intent = new Intent(
										StarbucksApplication.appContext,
										DialogBackgroundActivity.class);
								intent.putExtra("dialog_type", 17);
								intent.putExtra("DIALOG_TITLE", operation.getErrorTitle());
								// NEW_TASK goes with an intent built on the application context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						});
			} else {
				// Failure shows the server's title and message under id 15, which the 1000 handler
				// in eventNotify treats like any other id and dismisses.
				int resIds[] = { R.string.ok_button_caption };
				AppHelper.showDialog(getActivity(),
						operation.getErrorTitle(), operation.getError(),
						resIds, 15, true);
			}
			return 2;
		}

		if (operation.getOperationType() == OperationType.VERIFY_PASSWORD) {
			
			// Success leaves the loading view up, because the DEACTIVATE_CARD request continues
			// the same flow.
			if (operation.getErrorCode() == 0) {
				// password verified, deactivate the stored card

				DeactivateCardRequest deactivateCardRequest = new DeactivateCardRequest();
				GetCardDetailClient storedCard = LoyaltyCardDao
						.getLoyaltyCard();
				// Without a stored card no deactivate request is sent.
				if (storedCard != null) {
					// The card number is encrypted the same way as the password, from its
					// default-charset bytes.
					deactivateCardRequest.setCardNumber(Encryptor.getInstance().encrypt(
							storedCard.getCardNumber().getBytes()));
					deactivateCardRequest
							.setCountryCode(CountryCache.getCountryCode());

					final Operation deactivateCardOperation = new Operation(
							OperationType.DEACTIVATE_CARD,
							new Object[] { deactivateCardRequest });
					// send request to server
					WebServices.getInstance().sendRequest(
							deactivateCardOperation);
				}
			} else if (operation.getErrorCode() == Operation.ERROR_INVALID_PASSWORD) {
				// remove progress bar
				hideProgress();
				// Clearing the field fires onTextChanged, which re-runs updateContinueButton on
				// empty text.
				setPasswordText(null);
				int resIds[] = { R.string.ok_button_caption };
				// Id 22 matches the case in eventNotify that only logs under event 1000.
				AppHelper.showDialog(activity, getResources().getString(
						R.string.invalid_password_title), getResources()
						.getString(R.string.invalid_password_message),
						resIds, 22, true);
			} else {
				// remove progress bar
				hideProgress();
				int resIds[] = { R.string.ok_button_caption };
				AppHelper.showDialog(getActivity(),
						operation.getErrorTitle(), operation.getError(),
						resIds, 22, true);
			}
			return 2;
		}

		// if control reaches here implies the data event was not handled.
		return 3;
	}

	@Override
	public int eventNotify(final int eventType, final Object obj) {
		// Event 0 passes an Operation result on, 1000 carries an Integer dialog id, and 19 posts a
		// dismiss; the result is 2 when handled and 3 otherwise.
		int retVal = 3;

		switch (eventType) {

		case 0:

			retVal = handleOperationResult(obj);

			break;

		case 1000:
			retVal = 2;
			switch (((Integer) obj).intValue()) {
			// 17 is the dialog_type given to DialogBackgroundActivity after a successful
			// deactivation; navigation is posted to the handler.
			case 17:
				handler.post(new Runnable() {

					@Override
					public void run() {
						navigateHome();
					}
				});

				break;
			case 22:

				AppLogger.log(Log.ERROR, "VERIFY_PASSWORD CLICKED..............");

				break;
			default:
				// Any other id, including 15 from the deactivate error dialog, dismisses
				// immediately instead of through the handler.
				dismissSelf();
				break;
			}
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
		}
		return retVal;
	}



	/**
	 * Returns early once the fragment is detached. Otherwise it starts HomeActivity from the
	 * application context, bringing an existing instance forward and passing 4 as
	 * NEXT_FRAGMENT_ID.
	 */
	private void navigateHome() {
		/* landing on home page */
		
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("NEXT_FRAGMENT_ID", 4);
		// NEW_TASK is required because the intent is started from the application context, not
		// from an activity; added to the flags above.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		StarbucksApplication.appContext.startActivity(intent);
	}

	public void registerListeners() {
		// Both channels use 1000 as the second argument; unregisterListeners removes this observer
		// from the same two channels.
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
		EventBus.getInstance().getOrCreate(2)
				.addObserver(this, 1000);
	}

	public void unregisterListeners() {

		EventBus.getInstance().getOrCreate(1)
				.removeObserver(this);
		EventBus.getInstance().getOrCreate(2)
				.removeObserver(this);
	}
	
	/*
	 * handle loading state
	 */

	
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
