/*
 * Four-digit passcode lock screen: each keypad tap fills the next of four PasscodeTextViews, and
 * the fourth digit triggers the check. The entered digits are encrypted with the native
 * application key and compared as text with the stored passcode. A match clears the session, calls
 * postEvent with 13 and 16, and finishes. A mismatch either clears the digits after a delay and
 * shows the attempts left or, once SessionManager reports none, resets app data and reopens home.
 * Listeners on channels 2 and 13 are added in onCreate and removed in onDestroy.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.jni.SecurityImplNative;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.PasscodeTextView;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.AppHelper;
import app.util.CardDataStore;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.SessionManager;

public class PasscodeConfirmationActivity extends BaseActivityWithoutDrawer
		implements View.OnClickListener, EventHandler {

	/**
	 * Index of the last filled digit view: -1 when none is filled, 3 when all four are; onClick
	 * keeps it within -1..3.
	 */
	private int currentIndex = -1;

	private ArrayList<PasscodeTextView> passcodeViews = new ArrayList<PasscodeTextView>();

	private CustomTextView statusText;

	/**
	 * True when started with VERIFY_ACCOUNT_PASSWORD; it allows back navigation and sends
	 * forgot-passcode to the verification dialog instead of the wipe warning. onNewIntent
	 * refreshes it for a reused instance.
	 */
	private boolean verifyAccount = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.passcode_confirmation);

		Intent intent = getIntent();
		if (intent != null) {
			verifyAccount = intent.getBooleanExtra(
					"VERIFY_ACCOUNT_PASSWORD", false);
		}

		findViewById(R.id.gridButton1).setOnClickListener(this);
		findViewById(R.id.gridButton2).setOnClickListener(this);
		findViewById(R.id.gridButton3).setOnClickListener(this);
		findViewById(R.id.gridButton4).setOnClickListener(this);
		findViewById(R.id.gridButton5).setOnClickListener(this);
		findViewById(R.id.gridButton6).setOnClickListener(this);
		findViewById(R.id.gridButton7).setOnClickListener(this);
		findViewById(R.id.gridButton8).setOnClickListener(this);
		findViewById(R.id.gridButton9).setOnClickListener(this);
		findViewById(R.id.gridButton10).setOnClickListener(this);
		findViewById(R.id.clearImage).setOnClickListener(this);
		findViewById(R.id.forgot_passcode).setOnClickListener(this);

		statusText = (CustomTextView) findViewById(R.id.status);
		// Attempts left from earlier failures show as soon as the screen opens; at the full count
		// of 5, nothing is written.
		updateAttemptsText();

		PasscodeTextView textView;

		textView = (PasscodeTextView) findViewById(R.id.passcodeView1);

		passcodeViews.add(textView);

		textView = (PasscodeTextView) findViewById(R.id.passcodeView2);

		passcodeViews.add(textView);

		textView = (PasscodeTextView) findViewById(R.id.passcodeView3);

		passcodeViews.add(textView);

		textView = (PasscodeTextView) findViewById(R.id.passcodeView4);

		passcodeViews.add(textView);

		registerPasscodeListeners();
	} // end onCreate

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			verifyAccount = intent.getBooleanExtra(
					"VERIFY_ACCOUNT_PASSWORD", false);
		}
		super.onNewIntent(intent);
	} // end onNewIntent

	@Override
	public void onDestroy() {
		unregisterPasscodeListeners();
		super.onDestroy();
	} // end onDestroy

	@Override
	public void onBackPressed() {
		// Outside account verification, back does nothing and the screen stays up.
		if (verifyAccount) {
			super.onBackPressed();
		}
	} // end onBackPressed

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.clearImage:
			// Clear unsets only the most recent digit and steps back one slot; with nothing
			// entered (-1), it does nothing. The slot's old tag is overwritten when it is filled
			// again.
			if (currentIndex >= 0) {
				PasscodeTextView textView = passcodeViews.get(currentIndex);
				textView.setIsPasscodeSet(false);
				currentIndex--;
			} // end if
			break;

		case R.id.forgot_passcode:
			if (verifyAccount) {
				Intent intent = new Intent(this,
						DialogBackgroundActivity.class);
				intent.putExtra("dialog_type",
						13);
				startActivityForResult(intent,
						101);
			} else {
				showFailureDialog();
			}
			break;

		default:
			// Every other registered view is a keypad key whose tag holds its digit; taps after
			// the fourth digit are ignored.
			if (currentIndex < 3) {

				currentIndex++;

				PasscodeTextView textView = passcodeViews.get(currentIndex);
				LinearLayout layout = (LinearLayout) view;
				// Key tags must be strings; the trimmed text becomes both the shown digit and the
				// digit view's tag, which getEnteredPasscode reads.
				String passcode = ((String) layout.getTag()).trim();
				textView.setText(passcode);
				textView.setTag(passcode);
				textView.setIsPasscodeSet(true);

				if (currentIndex == 3) {
					String storedPasscode = CardDataStore.getStoredPasscode();
					String enteredPasscode = getEnteredPasscode();

					Encryptor.initialize();

					byte[] key = SecurityImplNative.getInstance()
							.getApplicationKey();
					// The encrypted bytes become a String in the platform charset and are compared
					// as text with the stored value; digits 1, 2, 3, 4 are encrypted as the bytes
					// of "1234".
					byte[] result = Encryptor.encrypt(enteredPasscode.getBytes(),
							key, null);
					String encodedData = new String(result);

					if (encodedData.equals(storedPasscode)) {

						SessionManager.getInstance().clearSession();

						StarbucksApplication.postEvent(
								13,
								16,
								null);

						finish();
					} else { // wrong passcode
						// On a miss with attempts left, the index resets at once while the filled
						// views are cleared 120 ms later, so the wrong entry stays visible
						// briefly; with none left, app data is reset and home reopens.
						if (SessionManager.getInstance().hasRemainingAttempts()) {
							clearPasscodeDelayed();
							currentIndex = -1;
						} else { // no longer have any remaining attempts
							returnToHome();
							finish();
						}
					} // end wrong passcode entered
				}
			} // end if clear
			break;
		}
	} // end onClick

	private void returnToHome() {
		AppHelper.resetAppData();
		openHomeCleared();
	} // end returnToHome

	private void openHomeCleared() {

		// CLEAR_TOP brings an existing HomeActivity back by removing the activities above it in
		// the task.
		Intent intent = new Intent(this, HomeActivity.class);
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		intent.setFlags(flags);
		startActivity(intent);
	} // end openHomeCleared

	/**
	 * Concatenates the digit views' tags in entry order, so tags 4, 0, 1, 9 give "4019"; it is
	 * called only once all four slots are set.
	 */
	private String getEnteredPasscode() {

		String passcode = "";

		PasscodeTextView textView;

		for (Iterator iterator = passcodeViews.iterator(); iterator.hasNext();) {
			textView = (PasscodeTextView) iterator.next();

			passcode += ((String) textView.getTag());
		}
		return passcode;
	} // end getEnteredPasscode

	private void clearPasscodeDelayed() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				for (Iterator iterator = passcodeViews.iterator(); iterator
						.hasNext();) {
					PasscodeTextView textView = (PasscodeTextView) iterator
							.next();
					textView.setIsPasscodeSet(false);
				}
				updateAttemptsText();
			}
		}, 120L);
	}// end clearPasscodeDelayed

	/**
	 * The SessionManager count is read as attempts left. 5 leaves the label untouched, and 2 to 4
	 * use the plural text (3 formats passcode_confirm_wrong_multiple with "3"). 1 or less also
	 * shows the last-attempt dialog and uses the singular text.
	 */
	private void updateAttemptsText() {
		int attempts = SessionManager.getInstance().getAttemptCount();

		// no wrong attempt yet
		if (attempts == 5) {
			return;
		}

		String passcodeLabel;
		Resources resources = getResources();

		if (attempts > 1) {
			passcodeLabel = resources
					.getString(R.string.passcode_confirm_wrong_multiple,
							Integer.toString(attempts));
		} // end if attempts is not on final attempt
		else { // attempts <= 1
			showWarningDialog();
			passcodeLabel = resources.getString(
					R.string.passcode_confirm_wrong_single,
					Integer.toString(attempts));
		} // end attempts <= 1
		statusText.setText(passcodeLabel);
	} // end updateAttemptsText

	private void showWarningDialog() {
		Resources resources = getResources();
		int[] options = { R.string.dialog_button_ok };

		AppHelper.showDialog(this, resources
				.getString(R.string.passcode_confirm_last_attempt), resources
				.getString(R.string.passcode_confirm_last_attempt_desc), options,
				18, false);
	} // end showWarningDialog

	/**
	 * Offers retry and reset-passcode buttons; the dialog events reach eventNotify as what 1001.
	 */
	private void showFailureDialog() {
		Resources resources = getResources();
		int[] options = {
				R.string.dialog_button_retry,
				R.string.dialog_button_reset_passcode };

		AppHelper.showDialog(this, resources.getString(R.string.lock_wipe_warning_header), resources
				.getString(R.string.lock_wipe_warning_desc_normal), options,
				19, false);
	} // end showFailureDialog

	/**
	 * what 1000 needs an Integer object and only returns 1. what 1001 carries an Integer
	 * selection, where 19 resets app data, returns home and finishes, and every selection returns
	 * 1. what 17 finishes on the UI thread whichever thread delivered it and returns 3, as does
	 * any other code.
	 */
	@Override
	public int eventNotify(int what, Object object) {

		int ret;
		final PasscodeConfirmationActivity activity = this;

		switch (what) {

		// web services notification
		case 1000:
			((Integer) object).intValue();

			ret = 1;
			break;

		// dialog selection
		case 1001:
			final int selection = ((Integer) object).intValue();

			switch (selection) {

			// reset passcode selected
			case 19:
				returnToHome();
				finish();

				break;

			default:
				break;
			} // end selection check
			ret = 1;
			break;

		// session cleared
		case 17:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});

			ret = 3;
			break;

		default:
			ret = 3;
			break;
		} // end what switch

		return ret;

	}// end eventNotify

	/**
	 * Channel 2 is added with 1000 and channel 13 with 500; unregisterPasscodeListeners, called
	 * from onDestroy, removes both.
	 */
	public void registerPasscodeListeners() {
		EventBus
				.getInstance()
				.getOrCreate(2)
				.addObserver(this,
						1000);

		EventBus.getInstance()
				.getOrCreate(13)
				.addObserver(this,
						500);
	} // end registerPasscodeListeners

	public void unregisterPasscodeListeners() {
		EventBus.getInstance()
				.getOrCreate(2)
				.removeObserver(this);

		EventBus.getInstance()
				.getOrCreate(13)
				.removeObserver(this);
	} // end unregisterPasscodeListeners

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// An OK result from the forgot-passcode dialog (request 101) unlocks just as a correct
		// passcode does: the session is cleared, the same event is posted, and the activity
		// finishes.
		if (request == 101
				&& result == RESULT_OK) {
			SessionManager.getInstance().clearSession();
			StarbucksApplication.postEvent(
					13,
					16,
					null);

			finish();
		}
		super.onActivityResult(request, result, data);
	} // end onActivityResult
} // end class PasscodeConfirmationActivity
