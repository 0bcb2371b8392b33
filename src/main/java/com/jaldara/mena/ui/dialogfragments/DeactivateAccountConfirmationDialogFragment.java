/*
 * Asks for the password before deactivating the account, using two server calls: VERIFY_PASSWORD
 * with the encrypted password, then DEACTIVATE, which is sent only if verification succeeds.
 * Replies reach eventNotify as event 0 and go to handleOperation, which hides the loading view and
 * shows a result dialog. Events numbered 1000 carry an operation number: 22, the number the
 * password-failure dialogs are shown with, is only logged, and any other number dismisses this
 * fragment. The submit button is enabled only while the field holds a non-blank password.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.request.bean.VerifyPassword;
import com.jaldara.mena.ui.BaseStarBucksActivity;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.CustomTextViewFont;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.Encryptor;
import app.util.LoadingView;
import app.util.EventBus;
import app.util.EventHandler;

public class DeactivateAccountConfirmationDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        TextWatcher, EventHandler {
    private View contentView;
    /**
     * Set in onAttach only when the host is the base activity, and cleared in onDetach;
     * showLoading and hideLoading do nothing while it is null.
     */
    private BaseStarBucksActivity activity;
    /**
     * Static reference to the most recently created instance; newInstance sets it.
     */
    private static DeactivateAccountConfirmationDialogFragment instance;
    private CustomEditText passwordField;

    public static DeactivateAccountConfirmationDialogFragment newInstance (boolean showAsDialog) {
        instance = new DeactivateAccountConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        instance.setArguments(args);
        return  instance;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = this.getActivity().getWindow();
        // FLAG_SECURE on the host window keeps its content out of screenshots and off non-secure
        // displays while the password is typed.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        contentView = inflater.inflate(R.layout.fragment_deactivate_account_dialog, container, false);
        CustomTextView titleView = (CustomTextView) contentView.findViewById(R.id.txt_title);
        titleView.setText(R.string.dialog_deactivate_account_title);

        // The layout's btnCancel acts as the deactivate submit and btnConfirm as close; onClick
        // and updateSubmitState go by these ids.
        CustomButton submitButton = (CustomButton) contentView.findViewById(R.id.btnCancel);
        submitButton.setText(R.string.dialog_deactivate_account__button_text);
        // Stays disabled until onTextChanged finds a non-blank password.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        CustomButton closeButton = (CustomButton) contentView.findViewById(R.id.btnConfirm);
        closeButton.setOnClickListener(this);

        CustomEditText field = (CustomEditText) contentView.findViewById(R.id.edit_password);
        field.addTextChangedListener(this);
        CustomTextViewFont visibiltyToggleButton = (CustomTextViewFont)contentView.findViewById(R.id.txt_toggle_passcode_visibility);
        visibiltyToggleButton.setOnClickListener(this);
        this.passwordField = (CustomEditText) contentView.findViewById(R.id.edit_password);
        // Paired with unregisterListeners in onDestroyView, so the observers last as long as the
        // view does.
        registerListeners();
        return contentView;
    }

    private String getPasswordText() {
        return this.passwordField.getText().toString();
    }

    private void setPasswordText(final String password) {
        // View changes must run on the UI thread, so handleOperation can clear the field from
        // whatever thread it runs on; getActivity() must be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passwordField.setText(password);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnConfirm:
                dismissSelf();
                break;
            case R.id.btnCancel:
                VerifyPassword requestObj = new VerifyPassword();
                // The password's bytes, taken with the platform default charset, are encrypted
                // before they go into the request.
                requestObj.setPassword(Encryptor.getInstance().encrypt(getPasswordText().getBytes()));
                Operation operation = new Operation(OperationType.VERIFY_PASSWORD, new Object[]{requestObj});
                // Loading stays up until handleOperation hides it on an error or after the
                // deactivation call.
                showLoading(getResources().getString(R.string.progress_verify_password_progress_text));
                WebServices.getInstance().sendRequest(operation);
                break;
            case R.id.txt_toggle_passcode_visibility:
                // There is no break here, so control falls into default, which only breaks.
                togglePasswordVisibility(v);
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        // The field is looked up again from the fragment's view; the keyboard request waits 100 ms
        // so that it runs after the focus request.
        passwordField = (CustomEditText) getView().findViewById(R.id.edit_password);
        passwordField.requestFocus();
        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, 0);
            }
        }, 100);
        super.onResume();
    }


    private void togglePasswordVisibility(View v) {
        TextView visibiltyToggleButton = (TextView) v;
        CustomEditText field = (CustomEditText) contentView.findViewById(R.id.edit_password);
        // The visible text password is the type the else branch sets. Each click therefore alternates
        // the field between visible and hidden password, and the label offers the other state.
        if (field.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            visibiltyToggleButton.setText(R.string.passcode_visibility_toggle);
            field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            visibiltyToggleButton.setText(R.string.btn_hide);
            field.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        String text = field.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // The cursor is put back at the end of the text after the input type change.
            field.setSelection(text.length());
        }
        // setInputType can also change the typeface, so the empty-text font is applied again
        // afterwards.
        updateTypeface(field);

    }

    private void updateTypeface(CustomEditText passcodeField) {
        // The font is applied only to an empty field while a base activity is attached; otherwise
        // the typeface stays as setInputType left it.
        if ((passcodeField.getText().length() == 0) && (activity != null)) {
            String emptyFont = passcodeField.getEmptyTextFont();
            if (emptyFont != null) {
                Typeface tf = AppUtils.getInstance().loadTypeface(activity, emptyFont);
                passcodeField.setTypeface(tf);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseStarBucksActivity) {
            this.activity = (BaseStarBucksActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterListeners();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();

    }

    private void updateSubmitState() {
        CustomEditText passwordField = (CustomEditText) contentView.findViewById(R.id.edit_password);
        String password = passwordField.getText().toString();
        View submitButton = contentView.findViewById(R.id.btnCancel);
        // Rechecked on every text change, so the submit button always follows the current text.
        if(AppUtils.getInstance().isNotBlank(password)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    private void requestDeactivation() {
        // request the deactivation
        GetCustomerAPIRequest request = new GetCustomerAPIRequest();
        // Sent only after VERIFY_PASSWORD succeeds; the loading view shown in onClick is still up
        // and is hidden when this reply arrives.
        Operation operation = new Operation(OperationType.DEACTIVATE, new Object[]{request});
        WebServices.getInstance().sendRequest(operation);
    }


    private int handleOperation(Object data) {
        Operation operation = (Operation) data;
        // For DEACTIVATE, error code 0 shows a dialog with operation 14 and any other code shows
        // the server's error with operation 9; neither is 22, the number for which eventNotify
        // keeps the fragment open.
        if (operation.getOperationType() == OperationType.DEACTIVATE) {
            // response of the deactivation call
            hideLoading();
            // tell the user the account is deactivated
            if (operation.getErrorCode() == 0) {
                int[] btnLabelIds = { R.string.btn_ok };
                String title = getResources().getString(R.string.error_title);
                String msg = getResources().getString(R.string.dialog_deactivate_account_fail_msg);

                AppHelper.showDialog(activity, title, msg, btnLabelIds, 14,
                        true);

            } else {
                // for any error show a dialog
                int[] btnLabelIds = { R.string.btn_ok };
                AppHelper.showDialog(activity, operation.getErrorTitle(), operation.getError(), btnLabelIds,
                        9, true);
            }
            return 2;

        }else if (operation.getOperationType() == OperationType.VERIFY_PASSWORD) {

            // response for verify password
            if (operation.getErrorCode() == 0) {
                // Loading stays up across the second call.
                requestDeactivation();
            } else if (operation.getErrorCode() == Operation.ERROR_INVALID_PASSWORD) {
                hideLoading();
                // Clearing the field also disables submit again through onTextChanged.
                setPasswordText(null);
                int[] btnLabelIds = { R.string.btn_ok };
                String title = getResources().getString(R.string.dialog_title_invalid_password);
                String msg = getResources().getString(R.string.dialog_msg_invalid_password);
                AppHelper.showDialog(activity, title, msg, btnLabelIds, 22, true);

            } else {
                hideLoading();
                int[] btnLabelIds = { R.string.btn_ok };
                String title = operation.getErrorTitle();
                String msg = operation.getError();

                // This branch uses getActivity() instead of the activity field, so the dialog gets
                // the host even when it is not the base activity.
                AppHelper.showDialog(getActivity(), title, msg, btnLabelIds, 22, true);
            }
            return 2;

        }

        // Returns 3 for any other operation type; both handled types return 2.
        return 3;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Any event type other than 0 and 1000 returns 3.
        int ret = 3;
        switch (eventType) {
            case 0:
                ret = handleOperation(data);
                break;
            case 1000:
                // For event 1000 the data must be an Integer; 22 is only logged and leaves the
                // fragment open, while any other number dismisses it, and that also finishes the
                // host activity.
                int operation = (Integer) data;
                ret = 2;
                switch (operation) {
                    case 22:
                        AppLogger.log(Log.ERROR, "VERIFY_PASSWORD CLICKED..............");
                        break;
                    default:
                        dismissSelf();
                        break;
                }
                break;

        }
        return ret;
    }


    public void registerListeners() {
        // Observes event 1000 on both 1 and 2; removeObserver in unregisterListeners takes it off
        // both.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 1000);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }


    // utility method - Hide Loading
    private void hideLoading() {
        if (activity != null) {
            ((LoadingView) activity).hide();
        }
    }

    // utility method - Show Loading
    private void showLoading(String message) {
        if (activity != null) {
            ((LoadingView) activity).show(message);
        }
    }
}
