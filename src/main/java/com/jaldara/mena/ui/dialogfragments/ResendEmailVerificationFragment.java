/*
 * Shows a dialog with a caller-supplied title and message and a button that resends the email
 * verification mail. Pressing resend encrypts the stored email with Encryptor, shows the host
 * activity's loading view, and sends a SIGN_IN_RESEND_EMAIL operation through WebServices. The
 * reply arrives later as event 0 on bus channel 1, which this fragment observes from view creation
 * to destruction. handleResendResponse keeps only its own operation type, hides the loading view,
 * and shows a success or error popup. The host activity is cast to LoadingView, so it must
 * implement that type.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.ResendEmailVerificationRequest;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import app.util.Encryptor;
import app.util.CardDataStore;
import app.util.LoadingView;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.AppHelper;

/***
 *
 * This is used for Resend email verification mail
 */
public class ResendEmailVerificationFragment extends BaseDialogFragment
		implements View.OnClickListener, EventHandler
{

	/**
	 * Set by newInstance and cleared in onDestroy; it always points at the latest fragment built.
	 */
	private static ResendEmailVerificationFragment instance = null;
	private View rootView;
	private CustomButton resendButton;
	/**
	 * Set in onAttach and cleared in onDetach. The null checks on it keep loading-view calls from
	 * running while the fragment is detached.
	 */
	private Activity activity;
	public boolean dismissed = false;
	private int pendingRequestId = -1;
	private CustomButton closeButton;

	/**
	 * Used by the framework when it re-creates the dialog; title and message are then read from
	 * the arguments.
	 */
	public ResendEmailVerificationFragment()
	{
	}

	/**
	 * Title and message go into the arguments rather than fields, so the no-argument constructor
	 * path finds them in the same bundle in onCreateView.
	 */
	public ResendEmailVerificationFragment(String title, String message)
	{
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		setArguments(args);
	}

	public static ResendEmailVerificationFragment newInstance(boolean showAsDialog, String title, String message)
	{
		instance = new ResendEmailVerificationFragment(title, message);
		// Reuses the bundle the constructor created, so the show_as_dialog flag sits alongside
		// title and message.
		Bundle args = instance.getArguments();
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_resendverification, container, false);

		CustomTextView titleView = (CustomTextView) rootView.findViewById(R.id.titleText);
		// Read from the arguments each time the view is built; a missing key leaves the text null.
		titleView.setText(getArguments().getString("title"));

		CustomTextViewFont messageView = (CustomTextViewFont) rootView.findViewById(R.id.message_text);

		messageView.setText(getArguments().getString("message"));
		closeButton=(CustomButton)rootView.findViewById(R.id.cancel_button);
		closeButton.setOnClickListener(this);

		resendButton = (CustomButton) rootView.findViewById(R.id.confirm_button);
		resendButton.setText(R.string.resend_email_verification);

		resendButton.setOnClickListener(this);
		// Registered only after the buttons are wired, so a reply can only arrive once a request
		// could have been sent from this view.
		registerEvents();


		return rootView;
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




	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterEvents();
		// Dropping the static reference means the destroyed fragment is no longer reachable
		// through it.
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
			
			case R.id.cancel_button:
				dismissSelf();
				break;
				
			case R.id.confirm_button:
				resendVerificationEmail();
				break;
			default:
				break;
		}
	}

	private void resendVerificationEmail()
	{
		ResendEmailVerificationRequest resendEmailVerificationRequest = new ResendEmailVerificationRequest();
		
        // Uses the address last saved in CardDataStore; SignInFragment writes this value at the
        // start of each sign-in attempt.
        String email=CardDataStore.getStoredEmail();
        resendEmailVerificationRequest.setEmailAddress(Encryptor.getInstance().encrypt(email.getBytes()));
		
		// The loading view is shown only while attached; the host activity is cast to LoadingView.
		if(activity != null)
		{
			((LoadingView)activity).show(getResources().getString(R.string.processing_request_description));
		}
		Operation resendOperation = new Operation(OperationType.SIGN_IN_RESEND_EMAIL,
				new Object[] { resendEmailVerificationRequest });
		// sendRequest returns without waiting for a reply. The outcome comes back through
		// eventNotify with event 0.
		WebServices.getInstance().sendRequest(resendOperation);

	}

	public void registerEvents()
	{
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
	}

	public void unregisterEvents()
	{
		EventBus.getInstance().getOrCreate(1)
				.removeObserver(this);
	}

	/***
	 * Handles the server response status codes
	 * 
	 * @param data
	 */
	private void handleResendResponse(Object data)
	{

		// Check the error code of the operation to get whether the operation
		// completed successfully or not.

		final Operation operationResponse = (Operation) data;
		// Channel 1 also carries replies for other operations; SignInFragment listens for its own
		// SIGN_IN replies on the same channel. Only the resend reply is handled here.
		if (operationResponse.getOperationType() == OperationType.SIGN_IN_RESEND_EMAIL)
		{
			if(activity != null)
			((LoadingView)activity).hide();
			// Error code 0 means success, and only then does this dialog close. After a failure it
			// stays open so resend can be pressed again.
			if (operationResponse.getErrorCode() == 0)
			{
				int[] buttons = { R.string.okay };
				// Show success popup and dismiss the dialog
				AppHelper.showDialog(
						getActivity(),
						getString(R.string.email_verification),
						getString(R.string.email_verification_success_description),
						buttons, 26, true);
				
				// The popup is started before dismissal using getActivity, so the popup still has
				// the activity that shows it.
				dismiss();
			}
			else
			{
			
			// The server-supplied error title and message are shown as received.
			int[] buttons = { R.string.okay };
			AppHelper.showDialog(getActivity(),
					operationResponse.getErrorTitle(),
					operationResponse.getError(), buttons,
					26, true);

			}

		}
	}

	@Override
	public int eventNotify(int eventCode, Object data)
	{
		// Every event, including the handled event 0, returns 3.
		int control = 3;

		switch (eventCode)
		{
			// Event 0 carries an Operation as its data; the cast in handleResendResponse depends
			// on that.
			case 0:
				handleResendResponse(data);
				break;
		}

		return control;

	}
}
