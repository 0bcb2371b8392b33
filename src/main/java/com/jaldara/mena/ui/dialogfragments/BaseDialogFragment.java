/*
 * Base class for the app's dialog fragments. The show_as_dialog argument, read in onCreate,
 * decides whether the fragment is shown as a dialog; when it is, onCreateView makes the window
 * full screen, with no title, and stops it closing on an outside touch. The dismiss method and
 * onDismiss both finish the host activity, so closing the fragment also closes its screen.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Set only when the fragment is shown as a dialog and getDialog() returns one; onDestroy
     * dismisses it.
     */
    private Dialog dialog;
    WindowManager.LayoutParams layoutParams;
    public boolean showAsDialog = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            showAsDialog = args.getBoolean("show_as_dialog");
            // Runs in onCreate, before the fragment's view and dialog are set up, which is when
            // setShowsDialog must be called.
            setShowsDialog(showAsDialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity fa = getActivity();
        if(fa != null) {
            fa.finish();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if(showAsDialog) {
            if((dialog = getDialog()) != null) {
                // The no-title feature has to be requested before the dialog's content is set, and
                // the framework sets that content after onCreateView returns.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(false);
                Window w = dialog.getWindow();
                layoutParams = new WindowManager.LayoutParams();
                // The current attributes are copied first, so only the width and height change.
                layoutParams.copyFrom(w.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                w.setAttributes(layoutParams);
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets the dismiss go through even after the activity has saved its
        // state; the host activity is then finished.
        super.dismissAllowingStateLoss();
        FragmentActivity fa = getActivity();
        if(fa != null) {
            fa.finish();
        }
    }

    protected  void dismissSelf() {
        dismiss();
    }
}
