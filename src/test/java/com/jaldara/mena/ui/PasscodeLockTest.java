/*
 * Tests the passcode lock screens under Robolectric through the InboxAndLockSteps helpers. It
 * covers setting a passcode twice, unlocking with it, counting down wrong entries to a wipe, both
 * forgot-passcode paths, and the manage dialog. Each test starts from cleared database tables and
 * a saved signed-in state. It also listens on event-bus channel 13, so the codes posted there
 * collect in passcodeEvents in the order they arrive. Assertions compare that list and
 * CardDataStore's flags. After each test the listener is removed and all screens are closed, so no
 * observer or activity outlives the test.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.InboxAndLockSteps.SETTING_KEYS;
import static com.jaldara.mena.ui.InboxAndLockSteps.UNLOCK_KEYS;
import static com.jaldara.mena.ui.InboxAndLockSteps.closeAll;
import static com.jaldara.mena.ui.InboxAndLockSteps.dialog;
import static com.jaldara.mena.ui.InboxAndLockSteps.open;
import static com.jaldara.mena.ui.InboxAndLockSteps.openDialog;
import static com.jaldara.mena.ui.InboxAndLockSteps.signIn;
import static com.jaldara.mena.ui.InboxAndLockSteps.type;
import static com.jaldara.mena.ui.InboxAndLockSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.CardDataStore;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.SessionManager;

/** The passcode lock: set, unlock (attempts and wipe), forgot, manage. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> passcodeEvents = new ArrayList<>();
    /**
     * Records every code posted on the channel, in order of arrival, and always returns 3.
     */
    private final EventHandler passcodeListener = (code, data) -> {
        passcodeEvents.add(code);
        return 3;
    };

    @Before
    public void signedIn() {
        AppHelper.clearDatabaseTables();
        // Marks the app signed in before every test, so paths that sign out or wipe have a state
        // to change.
        AppHelper.saveSignInState(StarbucksApplication.appContext, true, 1001, 0);
        EventBus.getInstance().getOrCreate(13).addObserver(passcodeListener, 1);
    }

    @After
    public void stopListening() {
        // Removes the same listener instance that was added, on the same channel; a different
        // lambda would not match.
        EventBus.getInstance().getOrCreate(13).removeObserver(passcodeListener);
        closeAll();
    }

    private static String text(Activity screen, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, so the assertion
        // reports the mismatch.
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /**
     * Formats the app's own string resource with the given arguments, so expected messages follow
     * the resources instead of fixed text.
     */
    private static String string(int id, Object... args) {
        return StarbucksApplication.appContext.getString(id, args);
    }

    private static String startedClass(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // it throws if nothing was started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The flag selects the unlock mode. False gives the plain unlock; true gives the verify mode
     * that the forgot and manage tests use.
     */
    private static PasscodeConfirmationActivity unlockScreen(boolean verifyAccount) {
        Intent intent = new Intent(StarbucksApplication.appContext, PasscodeConfirmationActivity.class)
                .putExtra("VERIFY_ACCOUNT_PASSWORD", verifyAccount);
        return open(PasscodeConfirmationActivity.class, intent);
    }

    /**
     * Both steps are needed: a saved passcode alone does not turn the lock on.
     */
    private static void passcodeOn(String passcode) {
        CardDataStore.savePasscode(passcode);
        CardDataStore.setPasscodeEnabled(true);
    }

    @Test
    public void aPasscodeEnteredTwiceIsSavedInTheFormTheUnlockScreenCompares() {
        PasscodeSettingActivity setting = open(PasscodeSettingActivity.class, null);
        // The first entry only asks for a re-entry; nothing is saved yet.
        type(setting, SETTING_KEYS, "2580");
        assertEquals(string(R.string.passcode_setting_reenter_message), text(setting, R.id.passcode_error_message));
        type(setting, SETTING_KEYS, "2580");

        assertTrue(CardDataStore.isSecure());
        assertEquals(string(R.string.passcode_set_properly), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        // Saving posts exactly one code, 17, on the channel.
        assertEquals(Arrays.asList(17), passcodeEvents);

        // Unlocking with the same digits adds 16. This shows the saved form is the one the unlock
        // screen compares.
        PasscodeConfirmationActivity unlock = unlockScreen(false);
        type(unlock, UNLOCK_KEYS, "2580");
        assertEquals(Arrays.asList(17, 16), passcodeEvents);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void aSecondEntryThatDiffersOrTheCurrentPasscodeStartsOver() {
        passcodeOn("1111");
        PasscodeSettingActivity setting = open(PasscodeSettingActivity.class, null);
        // Entering the current passcode is refused with the same-passcode message.
        type(setting, SETTING_KEYS, "1111");
        assertEquals(string(R.string.passcode_setting_same_message), text(setting, R.id.passcode_error_message));
        // A second entry that differs from the first gives passcode_error_1. The screen stays open
        // and posts nothing.
        type(setting, SETTING_KEYS, "1234");
        type(setting, SETTING_KEYS, "4321");
        assertEquals(string(R.string.passcode_error_1), text(setting, R.id.passcode_error_message));
        assertFalse(setting.isFinishing());
        assertTrue(passcodeEvents.isEmpty());
    }

    @Test
    public void aSignedInAppComingBackAsksForThePasscodeAndTheRightOneLetsItGo() {
        passcodeOn("2580");
        // Marks the app as paused, so the next screen opened acts as a return and starts the
        // unlock screen.
        AppPrefs.setAppPaused(true);
        Activity screen = open(LanguageSelectionActivity.class, null);
        assertEquals(PasscodeConfirmationActivity.class.getName(), startedClass(screen));

        PasscodeConfirmationActivity unlock = unlockScreen(false);
        // Back is ignored: the screen stays open, so the lock cannot be skipped.
        unlock.onBackPressed();
        assertFalse(unlock.isFinishing());
        type(unlock, UNLOCK_KEYS, "2580");
        assertEquals(Arrays.asList(16), passcodeEvents);
        assertTrue(unlock.isFinishing());
        assertTrue(CardDataStore.isSignedIn());
    }

    @Test
    public void wrongPasscodesCountDownWarnBeforeTheLastAndThenWipeTheAppData() {
        passcodeOn("2580");
        PasscodeConfirmationActivity unlock = unlockScreen(false);
        // The loop runs with left = 4, 3, 2. The first wrong entry already shows 4 left, so five
        // wrong entries are allowed in all.
        for (int left = 4; left > 1; left--) {
            type(unlock, UNLOCK_KEYS, "1111");
            assertEquals(string(R.string.passcode_confirm_wrong_multiple, String.valueOf(left)), text(unlock, R.id.status));
        }
        // The fourth wrong entry uses the single-attempt message and also starts a warning dialog
        // with operation 18. The user is still signed in at this point.
        type(unlock, UNLOCK_KEYS, "1111");
        assertEquals(string(R.string.passcode_confirm_wrong_single, "1"), text(unlock, R.id.status));
        Intent warning = shadowOf(unlock).getNextStartedActivity();
        assertEquals(18, warning.getIntExtra("dialog_operation", 0));
        assertTrue(CardDataStore.isSignedIn());

        // The fifth wrong entry signs out, turns the lock off, starts HomeActivity and finishes,
        // with the attempt count at 5. No code is posted on channel 13.
        type(unlock, UNLOCK_KEYS, "1111");
        assertFalse(CardDataStore.isSignedIn());
        assertFalse(CardDataStore.isSecure());
        assertEquals(HomeActivity.class.getName(), startedClass(unlock));
        assertTrue(unlock.isFinishing());
        assertEquals(5, SessionManager.getInstance().getAttemptCount());
        assertTrue(passcodeEvents.isEmpty());
    }

    @Test
    public void forgotPasscodeOutsideVerifyModeOffersTheResetWhichWipes() {
        passcodeOn("2580");
        PasscodeConfirmationActivity unlock = unlockScreen(false);
        unlock.findViewById(R.id.forgot_passcode).performClick();
        // Outside verify mode, forgot starts a dialog activity with operation 19, offering retry
        // or reset.
        DialogBackgroundActivity retryOrReset = openDialog(shadowOf(unlock).getNextStartedActivity());
        assertEquals(19, retryOrReset.getIntent().getIntExtra("dialog_operation", 0));

        // btnCancel is the reset: it signs out and sends the user to HomeActivity.
        dialog(retryOrReset).getDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(CardDataStore.isSignedIn());
        assertEquals(HomeActivity.class.getName(), startedClass(unlock));
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void forgotPasscodeInVerifyModeChecksTheAccountPassword() throws Exception {
        // Signs in with an account password, which the forgot dialog checks below.
        signIn("omar@example.com", "Latte2024");
        passcodeOn("2580");
        PasscodeConfirmationActivity unlock = unlockScreen(true);
        unlock.findViewById(R.id.forgot_passcode).performClick();
        // In verify mode, forgot starts a dialog for a result. The plain started-activity entry is
        // taken off too.
        ShadowActivity.IntentForResult forgot = shadowOf(unlock).getNextStartedActivityForResult();
        shadowOf(unlock).getNextStartedActivity();
        assertEquals(13, forgot.intent.getIntExtra("dialog_type", 0));
        DialogBackgroundActivity host = openDialog(forgot.intent);
        // The root view is reached through the password field, so the buttons beside it in the
        // dialog can be found.
        View form = dialog(host).getDialog().findViewById(R.id.edit_password).getRootView();
        EditText password = form.findViewById(R.id.edit_password);

        password.setText("NotMyPassword");
        // alert_cancel_btn submits the password. A wrong password starts a dialog with operation
        // 22, empties the field and keeps the host open.
        form.findViewById(R.id.alert_cancel_btn).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(22, shadowOf(host).getNextStartedActivity().getIntExtra("dialog_operation", 0));
        assertEquals("", password.getText().toString());
        assertFalse(host.isFinishing());

        password.setText("Latte2024");
        form.findViewById(R.id.alert_cancel_btn).performClick();
        waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());

        // The host's result is handed to the unlock screen under its own request code. The screens
        // were built separately, so the result is passed by hand.
        shadowOf(unlock).callOnActivityResult(forgot.requestCode, shadowOf(host).getResultCode(), null);
        // An accepted account password posts 16, the same code as a correct passcode.
        assertEquals(Arrays.asList(16), passcodeEvents);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void theLockIsDisabledOrChangedAfterTheCurrentPasscode() {
        passcodeOn("2580");
        DialogBackgroundActivity manage = openDialog(12);
        dialog(manage).getDialog().findViewById(R.id.disable_passcode_layout).performClick();
        Intent verify = shadowOf(manage).getNextStartedActivity();
        assertTrue(verify.getBooleanExtra("VERIFY_ACCOUNT_PASSWORD", false));
        // The correct passcode in the verify screen turns the lock off and finishes the manage
        // dialog.
        type(open(PasscodeConfirmationActivity.class, verify), UNLOCK_KEYS, "2580");
        assertFalse(CardDataStore.isSecure());
        assertTrue(manage.isFinishing());

        // The lock is turned on again, since the first half turned it off.
        passcodeOn("2580");
        manage = openDialog(12);
        dialog(manage).getDialog().findViewById(R.id.change_passcode_layout).performClick();
        verify = shadowOf(manage).getNextStartedActivity();
        type(open(PasscodeConfirmationActivity.class, verify), UNLOCK_KEYS, "2580");
        // After verifying, the change path starts the passcode setting screen instead of disabling
        // the lock.
        assertEquals(PasscodeSettingActivity.class.getName(), startedClass(manage));
        PasscodeSettingActivity setting = open(PasscodeSettingActivity.class, null);
        type(setting, SETTING_KEYS, "1357");
        type(setting, SETTING_KEYS, "1357");
        assertTrue(manage.isFinishing());
        assertTrue(CardDataStore.isSecure());

        // Only the new passcode is typed, and the unlock screen finishes, so the change took
        // effect.
        PasscodeConfirmationActivity unlock = unlockScreen(false);
        type(unlock, UNLOCK_KEYS, "1357");
        assertTrue(unlock.isFinishing());
    }
}
