/*
 * Date-of-birth picker dialog built around a CustomDatePicker, with the layout's own OK and Cancel
 * buttons. OK reads year, month and day from the picker, passes them to onDateSet, and then
 * closes; Cancel only closes. onDateSet shows a toast with the month and day, and that toast is
 * the only use this class makes of the chosen date.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.Toast;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomDatePicker;
import com.jaldara.mena.ui.components.CustomTextView;

public class SignUpDatePickerFragment extends DialogFragment implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener
{
	private static SignUpDatePickerFragment instance = null;

	private View rootView;

	private CustomButton confirmButton;

	private CustomButton cancelButton;

	public boolean dialogShown = false;

	private CustomTextView titleText;

	private CustomDatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_signup_datepicker, container, false);
		// Removes the dialog's default title bar, so the heading comes only from the layout's
		// titleText.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleText = (CustomTextView) rootView.findViewById(R.id.titleText);
		titleText.setText(getString(R.string.dob));

		datePicker = (CustomDatePicker) rootView.findViewById(R.id.datepicker);
		// The picker's colour comes from the sign-up dialog background resource.
		datePicker.setColor(getResources().getColor(R.color.signup_dialogbox_background_color));

		confirmButton = (CustomButton) rootView.findViewById(R.id.confirm_button);
		confirmButton.setText(getString(R.string.ok));
		confirmButton.setOnClickListener(this);

		cancelButton = (CustomButton) rootView.findViewById(R.id.cancel_button);
		cancelButton.setText(getString(R.string.cancel));
		cancelButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{

		super.onResume();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The static field is never assigned in this class, so this only writes null over null.
		if (instance != null)
		{
			instance = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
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
				// OK reuses the OnDateSetListener callback, filled with whatever the picker
				// currently shows.
				onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				// Dismissal follows the callback, so the toast is created before the dialog
				// closes.
				dismiss();
				break;

			case R.id.cancel_button:
				dismiss();
				break;

			default:
				break;
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// monthOfYear follows the DatePicker convention of 0 for January, and the toast prints the
		// raw values, so 15 March reads "Date2:15". It uses the application context so the toast
		// does not depend on this dialog.
		Toast.makeText(StarbucksApplication.appContext, "Date" + monthOfYear + ":" + dayOfMonth, Toast.LENGTH_LONG)
				.show();

	}
}
