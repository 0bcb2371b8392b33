/*
 * Shows a dialog with a fixed message and two buttons, labelled from the go_to_sign_in and
 * forgot_browse strings, and both buttons only close the dialog. The fragment inflates its layout
 * in onCreateView and registers itself as the click listener for both buttons, so every click goes
 * through onClick to dismissSelf. Most lifecycle overrides only pass through to
 * BaseDialogFragment, and onDestroy resets the static sInstance field to null.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;

/**
 * Dialog fragment with a message and two buttons that both dismiss it.
 */
public class EmailRegisteredFragment extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;
    public boolean dismissOnClick = false;
    private CustomTextView messageText;
    private CustomButton confirmButton;
    private CustomButton cancelButton;
    private static EmailRegisteredFragment sInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false so the fragment machinery, not this method, attaches
        // the returned view to its container.
        rootView = inflater.inflate(R.layout.dialog_email_registered, container, false);
        messageText = (CustomTextView)rootView.findViewById(R.id.alert_message);
        messageText.setText(getString(R.string.fp_email_sent));
        
        confirmButton = (CustomButton)rootView.findViewById(R.id.alert_ok_btn);
        confirmButton.setText(getString(R.string.go_to_sign_in));
        confirmButton.setOnClickListener(this);
        
        cancelButton = (CustomButton)rootView.findViewById(R.id.alert_cancel_btn);
        cancelButton.setText(getString(R.string.forgot_browse));
        cancelButton.setOnClickListener(this);
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any static reference to a fragment of this type once it is destroyed, so the
        // reference cannot keep it or its views alive.
        if(sInstance != null) {
            sInstance = null;
        }
        
   }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    @Override
    public void onClick(View v) {
        // Both button ids lead to the same dismissSelf call, so either choice only closes the
        // dialog; clicks from any other view id are ignored.
        switch(v.getId()) {
            case R.id.alert_ok_btn:
                dismissSelf();
                break;
            case R.id.alert_cancel_btn:
                dismissSelf();
                break;
        }
    }
}
