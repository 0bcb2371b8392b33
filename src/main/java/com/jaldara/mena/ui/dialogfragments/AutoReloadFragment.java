/*
 * Shows an auto-reload dialog in the shared simple-switch layout, with a title, a switch made
 * visible and two buttons. Either button only dismisses it, and through the base class that also
 * finishes the host activity.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.components.CustomButton;

public class AutoReloadFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance; newInstance sets it and onDestroy
     * clears it.
     */
    private static AutoReloadFragment instance = null;
    public boolean reloadEnabled = false;
    private
    TextView titleView;
    private
    CustomButton confirmButton;
    private
    Switch autoReloadSwitch;
    private
    CustomButton cancelButton;
    private
    View contentView;

    public static AutoReloadFragment newInstance(boolean showAsDialog) {
        instance = new AutoReloadFragment();
        Bundle args = new Bundle();
        // BaseDialogFragment.onCreate reads this flag to decide whether the fragment is shown as a
        // dialog.
        args.putBoolean("show_as_dialog", showAsDialog);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for its effect on the dialog window; its return value is discarded and the
        // inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_simple_switch_dialog, container, false);
        titleView = (TextView) contentView.findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.auto_reload));
        autoReloadSwitch = (Switch) contentView.findViewById(R.id.switch_set);
        autoReloadSwitch.setVisibility(View.VISIBLE);
        confirmButton = (CustomButton)contentView.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (CustomButton)contentView.findViewById(R.id.btnCancel);
        // The layout's cancel button is relabelled here with the set-value text.
        cancelButton.setText(getString(R.string.btn_set_value));
        cancelButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // Both buttons go through dismissSelf, and so through BaseDialogFragment.dismiss, which
        // closes the fragment and finishes the host activity.
        switch(v.getId()) {
            case R.id.btnConfirm:
                dismissSelf();
            break;
            case R.id.btnCancel:
                dismissSelf();
            break;
            default:
            break;
        }
    }
}
