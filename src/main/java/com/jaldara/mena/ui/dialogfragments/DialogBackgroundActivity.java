/*
 * Hosts one fragment, chosen by the intent's dialog_type. onCreate builds it with createFragment
 * and shows it under the "dialog" tag, or, when the activity is re-created, takes back the
 * fragment the fragment manager restored. Types 3 and 11 instead place a fragment in the layout's
 * container and leave no dialog fragment. The activity also acts as the LoadingView that fragments
 * show progress through, and on pause it hides the keyboard and, for operation 19, dismisses the
 * dialog.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.BaseStarBucksActivity;
import com.jaldara.mena.ui.RedeemCouponFragment;

import app.util.LoadingView;

public class DialogBackgroundActivity extends BaseStarBucksActivity implements LoadingView {

    /**
     * Used both to show the dialog and to find it again after re-creation.
     */
    private final String dialogTag = "dialog";
    /**
     * data is passed to the sign-in fragment as its entry point and is -1 when absent; operation
     * is 0 when absent, and 19 makes onPause dismiss the dialog.
     */
    private int data, operation;
    private DialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_background);

        // Defaults to 2, the common message dialog, when no type is given.
        int type = getIntent().getIntExtra("dialog_type", 2);
        // Types 4 and 7 keep the soft keyboard hidden when the window opens.
        if (type == 4 || type == 7) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        data = getIntent().getIntExtra("data", -1);
        operation = getIntent().getIntExtra("dialog_operation", 0);
        // When re-created (a turn of the device), the fragment manager has restored the fragment
        // shown before, so no second one is made.
        dialogFragment = null == savedInstanceState ? createFragment(type)
                : (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogTag);
        // Skipped on re-creation, because the restored fragment is already shown, and skipped when
        // createFragment returned null, as it does for types 3 and 11 and unknown types.
        if (null != dialogFragment && null == savedInstanceState) {
            dialogFragment.show(getSupportFragmentManager(), dialogTag);
        }

    }

    private DialogFragment createFragment(int type) {
        DialogFragment df = null;
        switch (type) {
            case 2:
                df = CommonUIDialogFragment.newInstance(true);
                break;
            case 4:
                df = ManageFragment.newInstance(true);
                break;
            case 5:
                df = AutoReloadFragment.newInstance(true);
                break;
            case 7:
                df = TopUpNotificationFragment.newInstance(true);
                break;
            case 11:
                // Type 11 puts the coupon fragment, non-cancelable, into fragment_container
                // instead of showing a dialog; df stays null.
                FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
                DialogFragment couponFragment = RedeemCouponFragment.newInstance(false);
                couponFragment.setCancelable(false);
                mTransaction.replace(R.id.fragment_container, couponFragment);
                mTransaction.commit();
                break;
            case 9:
                df = EditContactInfoDialogFragment.newInstance(true);
                break;
            case 10:
                df = LostConfirmationDialogFragment.newInstance(true);
                break;
            case 12:
                df = ManagePasscodeLockDialogFragment.newInstance(true);
                break;
            case 8:
                df = ForgotPasswordFragment.newInstance(true);
                break;
            case 1:
                df = SignInFragment.newInstance(true);
                ((SignInFragment) df).setEntryPoint(data);
                break;
            case 13:
                df = ForgotPasscodeFragment.newInstance(true);
                break;
            case 3:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Type 3 likewise puts the terms fragment into the container and leaves df null.
                DigitalTermsConditionFragment termsFragment = DigitalTermsConditionFragment.newInstance(false);
                transaction.replace(R.id.fragment_container, termsFragment);
                transaction.commit();
                break;

            case 14:
                df = GiftPasswordDialogFragment.newInstance(true);
                break;
            case 15:
                df = DeactivateAccountConfirmationDialogFragment.newInstance(true);
                break;
            case 16:
                // Types 16 and 17 take their text from the DIALOG_TITLE and DIALOG_MESSAGE extras;
                // type 17 uses only the title.
                df = ResendEmailVerificationFragment.newInstance(true,getIntent().getStringExtra
                        ("DIALOG_TITLE"),getIntent().getStringExtra("DIALOG_MESSAGE"));
                break;
            case 17:
                df=DlgSingleMessage.newInstance(true,getIntent().getStringExtra("DIALOG_TITLE"));
        }


        // Null for types 3 and 11 and for any type not listed.
        return df;

    }

    @Override
    public void show(String message) {
        // show and hide pass the LoadingView calls to the base activity's progress display.
        showProgress(message);
    }

    @Override
    public void hide() {
        dismissProgress();

    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // After re-creation, dialogFragment holds the restored fragment, or null for types 3 and
        // 11; for a BaseDialogFragment subclass, dismiss also finishes this activity.
        if (operation == 19 && null != dialogFragment) {
            dialogFragment.dismiss();
        }
    }


    private void hideKeyboard() {
        View view = getCurrentFocus();
        // The keyboard is hidden using the focused view's window token; with no focused view
        // nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
