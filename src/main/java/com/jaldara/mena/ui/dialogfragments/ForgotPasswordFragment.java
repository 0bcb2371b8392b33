/*
 * Collects an email address, sends it encrypted as a FORGOT_PASSWORD operation, and shows the
 * server's answer in a follow-up dialog. onCreateView wires the cancel and submit buttons,
 * attaches the text watcher to the email field and subscribes to the EventBus. Replies come back
 * through eventNotify, which passes web-service responses to handleResponse. Submit stays disabled
 * until the trimmed text passes isValidEmail, and a static Handler created in onCreateView lets
 * event 19 dismiss the dialog by posting to that thread.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.ForgotPasswordRequest;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.LoadingView;
import app.util.EventHandler;

public class ForgotPasswordFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher, EventHandler {

    private View rootView;
    public boolean dismissed = false;
    private Activity activity;
    private CustomButton submitButton;
    CustomEditText emailField;
    private static ForgotPasswordFragment instance = null;

    /**
     * Shared by all instances and replaced on each onCreateView; Handler() binds to the Looper of
     * the creating thread, so runnables posted through it run on the UI thread.
     */
    private static Handler handler;

    public static ForgotPasswordFragment newInstance(boolean showAsDialog) {
        // Keeps the newest fragment in the static instance field, and onDestroy resets that field
        // to null.
        instance = new ForgotPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_as_dialog", showAsDialog);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.alert_forgot_password, container, false);

        TextView messageView = (TextView) rootView.findViewById(R.id.alert_message);
        messageView.setText(R.string.fp_title);

        // Here alert_ok_btn serves as cancel and alert_cancel_btn as submit; submit starts
        // disabled until onTextChanged validates the email.
        CustomButton cancelButton = (CustomButton) rootView.findViewById(R.id.alert_ok_btn);
        cancelButton.setOnClickListener(this);
        submitButton = (CustomButton) rootView.findViewById(R.id.alert_cancel_btn);
        submitButton.setText(R.string.submit);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        bindEmailField(rootView);

        // Observers are added when the view is created and removed in onDestroy through
        // unregisterListeners.
        registerListeners();
        prepareView(rootView);

        handler = new Handler();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        emailField = (CustomEditText) getView().findViewById(R.id.edit_email);
        emailField.requestFocus();
        // Focuses the email field on each resume and asks for the soft keyboard 100 ms later,
        // after the focus request has been applied.
        emailField.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emailField, 0);
            }
        }, 100);
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private void prepareView(View view) {

    }

    private void bindEmailField(View rootView) {
        emailField = (CustomEditText) rootView.findViewById(R.id.edit_email);
        emailField.addTextChangedListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterListeners();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.alert_ok_btn: {
            // Dismiss the Keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the email field's window token so the keyboard opened in onResume closes before
            // dismissSelf runs.
            imm.hideSoftInputFromWindow(((CustomEditText) rootView.findViewById(R.id.edit_email)).getWindowToken(), 0);
            dismissSelf();
            break;
        }
        case R.id.alert_cancel_btn: {
            submitRequest();
            break;
        }
        default: {
            break;
        }
        }
    }

    private void submitRequest() {
        // request web services
        String email = ((CustomEditText) rootView.findViewById(R.id.edit_email)).getText().toString().trim();
        // Trims the address the same way updateSubmitState does, so the value sent is the one that
        // passed validation. The loading view is skipped when no activity is attached and is
        // hidden again in handleResponse.
        ForgotPasswordRequest req = new ForgotPasswordRequest();
        req.setEmailAddress(Encryptor.getInstance().encrypt(email.getBytes()));
        if (activity != null) {
           
            ((LoadingView) activity).show(getResources().getString(R.string.loading_request));
           
        }
        Operation operation = new Operation(OperationType.FORGOT_PASSWORD, new Object[] { req });
        WebServices.getInstance().sendRequest(operation);
    }

    private void updateSubmitState() {
        String email = ((CustomEditText) rootView.findViewById(R.id.edit_email)).getText().toString().trim();
        // Runs from onTextChanged on every edit, and surrounding spaces are trimmed before
        // isValidEmail, so spaces alone do not change whether submit is enabled.
        if (AppUtils.getInstance().isValidEmail(email)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }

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

    public void registerListeners() {
        EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2).addObserver(this, 500);
    }

    public void unregisterListeners() {
        EventBus.getInstance().getOrCreate(1).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(this);
    }

    private void handleResponse(Object data) {
        
        // Hides the loading view for every reply that arrives, including replies to other
        // operation types.
        if (activity != null) {
            ((LoadingView) activity).hide();
        }
        Operation operation = ((Operation) data);
        if (operation.getOperationType() == OperationType.FORGOT_PASSWORD) {
            // On success the dialog dismisses itself first; on both success and failure the
            // server's title and message are then shown with button code 1.
            if (operation.getErrorCode() == 0) {
                dismissSelf();
            }
            AppHelper.showDialog(getActivity(), operation.getErrorTitle(), operation.getError(), new int[] { R.string.pin_ok }, 1, true);

        } 
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Returns 2 only for event 19; web-service replies and button events leave it at 3.
        int retVal = 3;
        switch (eventType) {
        case 0:
            // web service response
            handleResponse(data);
            break;
        case 19:
            retVal = 2;
            // The dismissal is posted to the static handler instead of run inline, so it runs on
            // the handler's thread whichever thread delivered the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissSelf();

                }
            });
            break;
        case 1000:
            ((Integer) data).intValue();
            break;
        case 1001: {

            int buttonClickCode = (Integer) data;
            switch (buttonClickCode) {
            // Code 1 is the button of the dialog opened by handleResponse, and it is only logged.
            case 1: {
                AppLogger.log(Log.ERROR, "SIGN IN CLICKED..............");
                break;
            }
            }
            break;
        }
        }

        return retVal;

    }
}
