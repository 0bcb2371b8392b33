package com.jaldara.mena.ui.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextViewFont;

/**
 * Dialog with one message and an OK button. Closing it by OK or by cancel ends in the same
 * StarbucksApplication.postEvent call.
 */
public class DlgSingleMessage extends BaseDialogFragment implements
		View.OnClickListener {

	private static DlgSingleMessage instance = null;

	private int dialogId = -1;

	/**
	 * Used by the framework when it re-creates the dialog; the message is then read from the
	 * arguments.
	 */
	public DlgSingleMessage() {
	}

	/**
	 * The message is kept in the arguments bundle, beside show_as_dialog, so it outlives
	 * re-creation.
	 */
	public DlgSingleMessage(String message) {
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	public static DlgSingleMessage newInstance(boolean showAsDialog,
			String message) {
		instance = new DlgSingleMessage(message);

		Bundle args = instance.getArguments();
		args.putBoolean("show_as_dialog", showAsDialog);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.dlg_single_msg, container,
				false);

		CustomTextViewFont txtMsg = (CustomTextViewFont) rootView
				.findViewById(R.id.txtMsg);
		txtMsg.setText(getArguments().getString("message"));
		CustomButton btnOK = (CustomButton) rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DlgSingleMessage.instance != null) {
			DlgSingleMessage.instance = null;
		}
		
	}

	
	@Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);    
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// The dialog is dismissed first and then makes the same call as onCancel.
			dismissSelf();
			StarbucksApplication.postEvent(2, 1000, 17);
			break;
		}
	}

	/**
	 * Back press or an outside touch comes here, not to onClick, so the call is repeated to give
	 * the same result as OK.
	 */
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		StarbucksApplication.postEvent(2, 1000, 17);
	}
}
