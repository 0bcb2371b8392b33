/*
 * Fills a shared message layout from the host activity's intent each time the view is created,
 * then waits for a button press or a cancel. Title, message and button labels are kept in static
 * fields, so all instances share them and the view created last sets them. One or two labels
 * select the matching button row. Each press first dismisses, which finishes the host activity
 * through the base class, and then posts its event.
 */
package com.jaldara.mena.ui.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;

import app.util.StringUtil;

/**
 * Generic message dialog. Its title, message, button labels, operation and cancelability come from
 * the host activity's intent extras. Button presses and cancel are reported through
 * StarbucksApplication.postEvent with that operation.
 */
public class CommonUIDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Static, so shared by every instance; each onCreateView overwrites these from the intent.
     */
    private static String title;
    private static String message;
    /**
     * String resource ids, one per button; a row is shown only for lengths 1 and 2.
     */
    private static int[] buttonLabels;
    private static CommonUIDialogFragment instance = null;
    public boolean cancelable = false;
    private View contentView;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton firstButton;
    private CustomButton secondButton;
    private int operation;
    private LinearLayout singleButtonRow;
    private LinearLayout twoButtonRow;
    private LinearLayout titleContainer;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView reads the intent from
     * it.
     */
    private Activity hostActivity;

    public static CommonUIDialogFragment newInstance(boolean showAsDialog) {
        instance = new CommonUIDialogFragment();
        // The dialog starts non-cancelable; onCreateView enables cancelling only when the intent's
        // cancellable extra is true.
        instance.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_common_ui_dialog, container, false);
        Intent intent = hostActivity.getIntent();
        if (intent != null) {
            // getExtras() is used without a null check, so the intent must carry extras whenever
            // this fragment is shown.
            title = intent.getExtras().getString("dialog_title");
            message = intent.getExtras().getString("dialog_msg");
            buttonLabels = intent.getExtras().getIntArray("dialog_btns");
            // Defaults to 0 when the extra is absent; the value is posted back unchanged with
            // every event.
            operation = intent.getExtras().getInt("dialog_operation");
            boolean cancellable = intent.getExtras().getBoolean("cancellable", false);

            // A false extra leaves in place the non-cancelable setting made in newInstance.
            if (cancellable) {
                setCancelable(cancellable);
            }
            if (!StringUtil.isEmpty(title)) {
                titleView = (CustomTextView) contentView.findViewById(R.id.txt_title);
                titleView.setText(title);
            } else {
                // With no title, the title container is hidden and the panel's minimum height is
                // dropped to 0, so the panel shrinks to fit the message and buttons.
                titleContainer = (LinearLayout) contentView.findViewById(R.id.dialog_title_container);
                titleContainer.setVisibility(View.GONE);
                LinearLayout dialogPanel = (LinearLayout) contentView.findViewById(R.id.dialog_panel);
                dialogPanel.setMinimumHeight(0);
                dialogPanel.invalidate();
            }
            // For a blank message, txt_msg keeps whatever text the layout gives it.
            if (!StringUtil.isBlank(message)) {
                messageView = (CustomTextView) contentView.findViewById(R.id.txt_msg);
                messageView.setText(message);
            }
            if (buttonLabels != null) {
                int count = buttonLabels.length;
                if (count > 0) {
                    // A count of 3 or more makes no row visible, so the dialog then has no
                    // buttons.
                    switch (count) {
                        case 1:
                            showOneButton();
                            break;
                        case 2:
                            showTwoButtons();
                            break;
                    }
                }
            }
        }
        return contentView;
    }

    private void showTwoButtons() {
        twoButtonRow = (LinearLayout) contentView.findViewById(R.id.two_button_row);
        twoButtonRow.setVisibility(View.VISIBLE);
        firstButton = (CustomButton) twoButtonRow.findViewById(R.id.btnConfirm);
        // buttonLabels[0] labels the confirm button and buttonLabels[1] the cancel button; with
        // one label only the confirm button is used.
        firstButton.setText(getString(buttonLabels[0]));
        firstButton.setOnClickListener(this);

        secondButton = (CustomButton) twoButtonRow.findViewById(R.id.btnCancel);
        secondButton.setText(getString(buttonLabels[1]));
        secondButton.setOnClickListener(this);
    }

    private void showOneButton() {
        singleButtonRow = (LinearLayout) contentView.findViewById(R.id.single_button_row);
        singleButtonRow.setVisibility(View.VISIBLE);
        firstButton = (CustomButton) singleButtonRow.findViewById(R.id.btnConfirm);
        firstButton.setText(getString(buttonLabels[0]));
        firstButton.setOnClickListener(this);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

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
            case R.id.btnConfirm:
                // Dismissing first finishes the host activity, and the event is posted afterwards:
                // 2 and 1000 with the operation for confirm, 2 and 1001 for cancel.
                dismissSelf();
                StarbucksApplication.postEvent(2, 1000, operation);
                break;
            case R.id.btnCancel:
                dismissSelf();
                StarbucksApplication.postEvent(2, 1001, operation);
                break;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel posts the same 1000 code as the confirm button, so a listener sees the two the
        // same way.
        StarbucksApplication.postEvent(2, 1000, operation);
    }
}
