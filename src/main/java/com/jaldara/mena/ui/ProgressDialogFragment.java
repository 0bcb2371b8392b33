/*
 * Shows a frameless, untitled progress dialog with one text message. newInstance stores the
 * message and the new fragment in static fields, so onCreateView shows the message from the latest
 * newInstance call, even when an earlier fragment's view is created later. dismiss acts only while
 * the dialog is showing and the host activity is not finishing, and it logs and swallows any
 * exception that dismissing throws.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jaldara.mena.R;

import app.util.AppLogger;

public class ProgressDialogFragment extends DialogFragment {

    private static String message = null;
    private static ProgressDialogFragment instance = null;

    private View contentView;
    private Dialog dialog;

    /**
     * Style and cancelability are applied to the new fragment; the message goes into a static
     * field shared by every instance.
     */
    public static ProgressDialogFragment newInstance( final boolean showsDialog, final boolean cancelable, final String message, final int styleResource ) {
        instance = new ProgressDialogFragment();
        instance.setStyle( STYLE_NO_FRAME, styleResource );
        instance.setCancelable( cancelable );
        ProgressDialogFragment.message = message;
        return instance;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );
        dialog = getDialog();
        // getDialog() returns null when the fragment is embedded rather than shown as a dialog, so
        // the window settings apply only in dialog mode.
        if ( dialog != null ) {

            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCanceledOnTouchOutside( false );
            dialog.setCancelable( false );
        }
        contentView = inflater.inflate( R.layout.fragment_progress_dialog, container, false );

        TextView msgText = (TextView) contentView.findViewById( R.id.message_text );
        msgText.setText( message );
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void dismiss() {
        Activity activity = getActivity();
        // Skips dismissing when there is no visible dialog or the activity is gone or finishing; a
        // skipped call leaves the fragment in place.
        if ( getDialog() != null && getDialog().isShowing() && activity != null && !activity.isFinishing() ) {
            try {
                super.dismiss();
                dialog = null;
            }
            catch ( IllegalArgumentException ex ) {
                AppLogger.error( "ProgressDialogFragment", "Error dismissing" );
            }
            catch ( Exception ex ) {
                AppLogger.error( "ProgressDialogFragment", "Error dismissing" );
            }
        }
    }

}
