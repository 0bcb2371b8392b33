/*
 * Wraps DatePickerDialog with a title and button colours. The colour is applied when the dialog is
 * shown.
 */
package app.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A DatePickerDialog with a title from a string resource and its buttons in the given colour.
 * The mode is the caller's picker kind (100, 101), which has already chosen the title.
 */
public class ThemedDatePickerDialog extends DatePickerDialog {

    public ThemedDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day,
                                  int titleRes, final int color) {
        // The month is 0-based, as DatePickerDialog expects, so 0 is January.
        super(context, listener, year, month, day);
        setTitle(titleRes);
        // getButton has no buttons before the dialog is shown, so the colour is set from the show
        // listener.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getButton(BUTTON_POSITIVE).setTextColor(color);
                getButton(BUTTON_NEGATIVE).setTextColor(color);
            }
        });
    }

    public ThemedDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day,
                                  int titleRes, int color, int mode) {
        // The mode argument is not used. This constructor behaves like the one without it.
        this(context, listener, year, month, day, titleRes, color);
    }
}
