/*
 * Shows the passcode-lock management screen, which offers two choices: turning the passcode off or
 * changing it. Both choices first go through a confirmation step. A click records the choice in
 * selectedId and launches PasscodeConfirmationActivity. The outcome comes back later as an event
 * on bus channel 13, which this fragment observes from view creation until it is destroyed.
 * eventNotify reads the remembered selectedId and then either clears the passcode flag in
 * CardDataStore and closes, or opens PasscodeSettingActivity; event 17 just closes the dialog.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.PasscodeConfirmationActivity;
import com.jaldara.mena.ui.PasscodeSettingActivity;
import com.jaldara.mena.ui.components.CustomTextView;

import app.util.CardDataStore;
import app.util.EventBus;
import app.util.EventHandler;

public class ManagePasscodeLockDialogFragment extends BaseDialogFragment implements View.OnClickListener, EventHandler
{
	/**
	 * Every newInstance call overwrites this, so it holds only the most recently built fragment.
	 */
	private static ManagePasscodeLockDialogFragment instance;

	private View rootView;
	private CustomTextView titleText;
	private RelativeLayout disableLayout;
	private RelativeLayout changeLayout;

	/**
	 * Remembers which layout was tapped so that eventNotify, which runs after the confirmation
	 * screen, knows which action to take. The initial 0 matches neither case there.
	 */
	private int selectedId = 0;

	public static ManagePasscodeLockDialogFragment newInstance(boolean showAsDialog)
	{

		instance = new ManagePasscodeLockDialogFragment();
		Bundle args = new Bundle();
		// Kept in the fragment arguments rather than a field, so the value travels with the
		// fragment when the framework re-creates it.
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);

		return instance;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_manage_passcode_layout, container, false);
		initViews();
		// Observation starts only once the views exist, because the event handlers call dismiss
		// and startActivity on this fragment.
		registerEvents();

		return rootView;

	}


	@Override
	public void onDestroy()
	{
		// Removing the observer before destruction stops the bus from calling eventNotify on a
		// dead fragment.
		unregisterEvents();
		super.onDestroy();
	}

	private void initViews()
	{
		titleText = (CustomTextView) rootView.findViewById(R.id.titleText);
		titleText.setText(getString(R.string.passcode_lock));

		CustomTextView fragmentDescription = (CustomTextView) rootView.findViewById(R.id.fragmentDescription);
		fragmentDescription.setVisibility(View.VISIBLE);
		fragmentDescription.setText(R.string.manage_passcode_description);
		fragmentDescription.setTextColor(getResources().getColor(R.color.fragment_description));

		disableLayout = (RelativeLayout) rootView.findViewById(R.id.disable_passcode_layout);
		disableLayout.setOnClickListener(this);

		changeLayout = (RelativeLayout) rootView.findViewById(R.id.change_passcode_layout);
		changeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		// Saved before branching, so the id is still available when the confirmation result
		// arrives as a separate event.
		selectedId = v.getId();

		switch (v.getId())
		{

			case R.id.disable_passcode_layout:
			case R.id.change_passcode_layout:

				// Both choices open the same confirmation activity with VERIFY_ACCOUNT_PASSWORD
				// set to true. The actual action waits for the event.
				Intent intent = new Intent(getActivity(), PasscodeConfirmationActivity.class);
				intent.putExtra("VERIFY_ACCOUNT_PASSWORD",true);
				startActivity(intent);
				break;

			
			default:
				break;
		}
	}


	@Override
	public int eventNotify(int eventId, Object data)
	{


		// Any event other than 16 or 17 returns this value unchanged; those two return 1.
		int returnCode = 3;

		switch (eventId)
		{
			case 16:

				// Only the two known layout ids act. If no layout was clicked, selectedId is still
				// 0, nothing happens here, and the event still returns 1.
				switch (selectedId)
				{

					case R.id.disable_passcode_layout:
						// The flag is written to the store first, then the dialog closes.
						CardDataStore.setPasscodeEnabled(false);
						dismiss();
						break;

					case R.id.change_passcode_layout:
						Intent intent=new Intent(getActivity(),PasscodeSettingActivity.class);
						// REORDER_TO_FRONT brings an existing PasscodeSettingActivity forward
						// instead of stacking a second copy. This dialog stays open on this path.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						break;
				}

				returnCode = 1;
				break;


			case 17:

				dismiss();
				returnCode = 1;

				break;
		}

		return returnCode;
	}

	public void registerEvents()
	{
		EventBus.getInstance().getOrCreate(13).addObserver(this, 1000);
	}

	public void unregisterEvents()
	{
		EventBus.getInstance().getOrCreate(13).removeObserver(this);
	}


}
