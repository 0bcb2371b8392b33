/*
 * Builds a themed date picker dialog that starts on today's date when no date is set. A picked
 * date is turned into a Calendar for the target fragment; a null picker view calls that fragment's
 * onPasswordFieldRefresh instead. On dismissal the held dialog is closed and released, and the
 * dismissal is passed on to the host activity when that activity listens for dismissals.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import com.jaldara.mena.R;

import java.util.Calendar;

import app.util.ThemedDatePickerDialog;
import app.util.ViewActionListener;

/**
 * Shows a themed date picker and reports the chosen date, or a cancel, to listener: the fragment
 * that set itself as this one's target.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {





    private Calendar calendar;
    private DatePickerDialog dialog;
    /**
     * -1 means no date is set, and onCreateDialog then fills day, month and year from the current
     * date.
     */
    private int day = -1;
    private int month;
    private int year;
    /**
     * Starts at 102, which matches neither case in onCreateDialog, so the default title is used
     * and no mode argument is passed.
     */
    private int themeId = 102;
    private ViewActionListener listener;


    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the target fragment does not implement
        // ViewActionListener; with no target, listener is null and the callbacks in onDateSet
        // throw NullPointerException.
        listener = (ViewActionListener) getTargetFragment();
        if (day == -1 || year == -1) {
            // Use the current date as the default date in the picker
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which is also what DatePickerDialog expects, so the
            // value is passed on unshifted.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        switch (themeId) {
            case 100:
                dialog = new ThemedDatePickerDialog(getActivity(), this, year, month, day, R.string.date_picker_title_mode_100, getResources().getColor(R.color.c047), 100);
                break;
            case 101:
                dialog = new ThemedDatePickerDialog(getActivity(), this, year, month, day, R.string.date_picker_title_mode_101, getResources().getColor(R.color.c047), 101);
                break;
            default:

                dialog = new ThemedDatePickerDialog(getActivity(), this, year, month, day, R.string.date_picker_title, getResources().getColor(R.color.c047));
                break;

        }
        return dialog;

    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Do something with the date chosen by the user
        if (view != null) {
            // Starts from the current moment, so the time-of-day fields keep the current time and
            // only month, day and year are replaced.
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.set(Calendar.MONTH, monthOfYear);
            selectedCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedCal.set(Calendar.YEAR, year);
            listener.onCalendarChanged(selectedCal);
        } else {
            listener.onPasswordFieldRefresh();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the held dialog and drops the reference, so this fragment no longer holds it
        // after dismissal.
        this.dialog.dismiss();
        this.dialog = null;
        FragmentActivity fa = getActivity();
        if(fa != null && fa instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fa).onDismiss(dialog);
        }
    }
}
