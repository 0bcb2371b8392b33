/*
 * Asks the user to re-enter their password, sends it encrypted as a VERIFY_PASSWORD operation, and
 * sets RESULT_OK on the host activity and closes when the server accepts it. onCreateView builds
 * the views through initViews, which makes the fragment the listener for the buttons, the
 * show/hide toggle and the text field, and registerListeners subscribes it to the EventBus so the
 * server reply comes back through eventNotify. Submit stays disabled until the field holds
 * non-blank text. A pause dismisses the dialog unless suppressDismiss was set just before an error
 * dialog opened, and onDestroy removes the EventBus observers.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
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
import app.util.EventBus;
import app.util.LoadingView;
import app.util.EventHandler;

public class ForgotPasscodeFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher, EventHandler {
    private View rootView;

    private CustomTextView titleView;
    private CustomEditText passwordField;
    private BaseStarBucksActivity activity;
    private CustomButton submitButton;
    private static ForgotPasscodeFragment instance;
    /**
     * One-shot flag read by onPause: when true, the next pause clears it and leaves the dialog
     * open instead of dismissing.
     */
    private boolean suppressDismiss;
    private CustomTextViewFont showPasswordToggle;

    private CustomButton cancelButton;

    /**
     * Stores showAsDialog under the show_as_dialog argument key, and keeps the newest fragment in
     * the static instance field, replacing any earlier one.
     */
    public static ForgotPasscodeFragment newInstance(boolean showAsDialog) {
        instance = new ForgotPasscodeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_as_dialog", showAsDialog);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // FLAG_SECURE on the host activity window keeps its content out of screenshots and
        // non-secure displays while the password is being entered.
        getActivity().getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        rootView = inflater.inflate(R.layout.forgot_passcode, container, false);

        initViews();
        registerListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        // Focuses the password field on every resume and requests the soft keyboard 100 ms later,
        // once the focus change has been applied.
        final CustomEditText field = (CustomEditText) getView().findViewById(R.id.edit_password);
        field.requestFocus();
        field.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(field, 0);
            }
        }, 100);
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a BaseStarBucksActivity host is kept; with any other host, activity stays null and
        // showLoading and hideLoading do nothing.
        if (activity instanceof BaseStarBucksActivity) {
            this.activity = (BaseStarBucksActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterListeners();
    }

    private void initViews() {
        titleView = (CustomTextView) rootView.findViewById(R.id.alert_message);
        titleView.setText(getString(R.string.pin_title));

        passwordField = (CustomEditText) rootView.findViewById(R.id.edit_password);

        passwordField.addTextChangedListener(this);

        showPasswordToggle = (CustomTextViewFont) rootView.findViewById(R.id.show_password_toggle);
        showPasswordToggle.setOnClickListener(this);

        // Here alert_ok_btn acts as cancel and alert_cancel_btn as submit, as onClick mirrors;
        // submit starts disabled until afterTextChanged sees usable text.
        cancelButton = (CustomButton) rootView.findViewById(R.id.alert_ok_btn);
        cancelButton.setOnClickListener(this);
        submitButton = (CustomButton) rootView.findViewById(R.id.alert_cancel_btn);
        submitButton.setText(getString(R.string.submit));
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.alert_ok_btn:
            dismiss();
            break;
        case R.id.alert_cancel_btn:
            submitPassword();
            break;
        case R.id.show_password_toggle:
            togglePasswordVisibility(v);
            break;
        }
    }

    /**
     * Encrypts the field text (its bytes in the platform default charset) and hands the operation
     * to WebServices; no result comes back here, because the reply arrives later as event 0 in
     * eventNotify, which hides the loading view shown below.
     */
    private void submitPassword() {
        String text = passwordField.getEditableText().toString();

        VerifyPassword verifyPasscode = new VerifyPassword();

        verifyPasscode.setPassword(Encryptor.getInstance().encrypt(text.getBytes()));
        Operation op = new Operation(OperationType.VERIFY_PASSWORD, new Object[] { verifyPasscode });
        WebServices.getInstance().sendRequest(op);

        showLoading(getResources().getString(R.string.loading_request));

    }

    private void hideLoading() {
        if (activity != null) {
            ((LoadingView) activity).hide();
        }
    }

    private void showLoading(String message) {
        if (activity != null) {
            ((LoadingView) activity).show(message);
        }
    }

    private void togglePasswordVisibility(View view) {
        TextView toggle = (TextView) view;
        // Matches only the exact visible combination 0x91 (TYPE_CLASS_TEXT 0x1 |
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD 0x90); the masked 0x81, or any other input type,
        // goes to the else branch and becomes visible. The label names the next action:
        // show_password after masking, hide_password after unmasking.
        if (passwordField.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            toggle.setText(R.string.show_password);
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            toggle.setText(R.string.hide_password);
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the cursor, so it is put back at the end of any
        // existing text; an empty field needs no selection.
        String password = passwordField.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            passwordField.setSelection(password.length());
        }
        updateTypeface();

    }

    private void updateTypeface() {
        FragmentActivity activity = getActivity();

        // Only an empty field, while an activity is attached, gets the font from getEmptyTextFont;
        // with text present the current typeface is left as it is.
        if (passwordField.getText().length() == 0 && activity != null) {
            String fontPath = passwordField.getEmptyTextFont();
            if (fontPath != null) {
                Typeface tf = AppUtils.getInstance().loadTypeface(activity, fontPath);
                passwordField.setTypeface(tf);
            }
        }
    }

    private void updateSubmitState() {
        String password = passwordField.getText().toString();
        // Runs from afterTextChanged on every edit, so the button tracks the text: it is enabled
        // only while isNotBlank accepts the current contents.
        if (AppUtils.getInstance().isNotBlank(password)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets exactly one pause pass after an error dialog opens; any other pause dismisses this
        // dialog.
        if (suppressDismiss) {
            suppressDismiss = false;
        } else {
            dismiss();
        }
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Stays 3 unless a VERIFY_PASSWORD reply or a dialog button click is handled, which return
        // 2; replies for other operation types are left untouched.
        int retVal = 3;
        switch (eventType) {
        case 0: {
            // web service response
            Operation operation = (Operation) data;

            switch (operation.operationType) {
            case OperationType.VERIFY_PASSWORD: {
                hideLoading();

                if (operation.getErrorCode() == 0) {
                    // runOnUiThread runs the block at once when already on the UI thread and
                    // queues it otherwise.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            getActivity().setResult(Activity.RESULT_OK);
                            dismiss();
                        }
                    });
                } else if (operation.getErrorCode() == Operation.ERROR_INVALID_PASSWORD) {
                    hideLoading();
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            passwordField.setText(null);
                        }
                    });
                    // Set before the invalid-password dialog appears so that a pause which follows
                    // does not close this one; clearing the field above also disables submit
                    // through afterTextChanged.
                    suppressDismiss = true;
                    AppHelper.showDialog(activity, getResources().getString(R.string.pin_error_title), getResources().getString(R.string.pin_invalid_message),
                            new int[] { R.string.pin_ok }, 22, true);

                } else {
                    // Any other error shows the server's own title and message, with the same
                    // button code 22.
                    suppressDismiss = true;
                    AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(), new int[] { R.string.pin_ok }, 22, true);
                }

                retVal = 2;
                break;
            }
            }
            break;
        }
        case 1000: {
            // dialog button click
            int buttonClickCode = (Integer) data;
            retVal = 2;
            switch (buttonClickCode) {
            // Code 22, the button of both password error dialogs above, is only logged, so this
            // dialog stays open for another try; any other button code dismisses it.
            case 22: {
                AppLogger.log(Log.ERROR, "VERIFY_PASSWORD CLICKED..............");
                break;
            }
            default: {
                dismissSelf();
                break;
            }
            }
            break;
        }
        }
        return retVal;
    }

    public void registerListeners() {
        // Subscribes to EventBus channels 1 and 2 with 1000 as the second argument; onDestroy
        // undoes both through unregisterListeners.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 1000);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);

        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }

}
