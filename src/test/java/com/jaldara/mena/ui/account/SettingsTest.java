/*
 * Robolectric tests of the settings screen against the stub server, which is started once for the
 * class. Each test signs in through the home screen's dialog, opens Settings from the drawer and
 * acts through the `Screens` helpers. To check what the server kept, a test starts a fresh home
 * screen on top and opens Settings again, so the profile is loaded anew. `SettingsInStartHost`
 * runs the same tests under another graphics mode and screen.
 */
package com.jaldara.mena.ui.account;

import static com.jaldara.mena.ui.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.SettingsActivity;
import com.jaldara.mena.ui.WebViewActivity;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.CardDataStore;

/** The settings screen of a signed-in customer: profile, subscriptions, contact info, sign out, deactivation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    @Before
    public void signedOut() {
        reset();
    }

    /** Signs in from home and opens Settings from the drawer, once the profile has loaded. */
    private static SettingsActivity settingsOf(String email, String password) throws Exception {
        // `signIn` returns as soon as confirm is pressed, so the wait for the stored sign-in is
        // needed before `openSettings` decides whether to wait for the profile.
        HomeActivity home = signIn(email, password);
        waitFor(CardDataStore::isSignedIn);
        return openSettings(home);
    }

    /** Opens Settings from the drawer; signed in, once the profile has loaded. */
    private static SettingsActivity openSettings(HomeActivity home) throws Exception {
        // on the first start the drawer shows itself for a second
        frames(home, 1500);
        // The frames let the drawer finish sliding open, so its rows are laid out before one is
        // read.
        click(home.getWindow().getDecorView(), R.id.d_menu_icon);
        frames(home, 1000);
        ListView drawer = (ListView) home.findViewById(R.id.d_left_drawer);
        // `getChildAt` returns only laid-out rows. The fifth row is the one this test expects to
        // ask for `SettingsActivity`.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        frames(home, 1000);
        SettingsActivity settings = open(SettingsActivity.class);
        // When signed out there is no profile to load, so Settings is returned without waiting.
        if (CardDataStore.isSignedIn()) {
            waitFor(() -> settings.findViewById(R.id.containerNewsAndPromotion).isShown());
        }
        return settings;
    }

    private static boolean checked(Activity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowTheProfileFromTheServer() throws Exception {
        // The account's email and language are shown, both subscriptions are off, and the add-card
        // button stays hidden.
        SettingsActivity settings = settingsOf("pay.card@example.com", "Card2024x");
        View screen = settings.getWindow().getDecorView();

        assertEquals("pay.card@example.com", text(screen, R.id.userEmailText));
        assertEquals(settings.getString(R.string.language_english), text(screen, R.id.languageText));
        assertFalse(checked(settings, R.id.cb_switchNews));
        assertFalse(checked(settings, R.id.cb_switchPartner));
        // the card was registered when the server started: month/year of today
        assertEquals(DateTimeFormatter.ofPattern("MM/yy").format(LocalDate.now(ZoneOffset.UTC)),
                text(screen, R.id.registeredDateText));
        assertFalse(settings.findViewById(R.id.buttonAddCardv2).isShown());
    }

    @Test
    public void subscriptionTogglesAreStoredByTheServer() throws Exception {
        // This profile starts with news off and partner offers on.
        SettingsActivity settings = settingsOf("sara@example.com", "Mocha2024");
        assertFalse(checked(settings, R.id.cb_switchNews));
        assertTrue(checked(settings, R.id.cb_switchPartner));

        // The checkbox changes only after the server answers, so the test waits for it instead of
        // asserting right away.
        click(settings.getWindow().getDecorView(), R.id.containerNewsAndPromotion);
        waitFor(() -> checked(settings, R.id.cb_switchNews));

        // A new home screen is started above the old Settings, and Settings is opened again; both
        // boxes checked shows the server kept the change and left the partner flag alone.
        SettingsActivity again = openSettings(start(HomeActivity.class, null));
        assertTrue(checked(again, R.id.cb_switchNews));
        assertTrue(checked(again, R.id.cb_switchPartner));
    }

    @Test
    public void editedContactInfoIsStoredByTheServer() throws Exception {
        SettingsActivity settings = settingsOf("layla@example.com", "Coffee123");
        click(settings.getWindow().getDecorView(), R.id.containerregistration);
        View contact = nextDialog();
        // The stored mobile number is filled in when the dialog opens.
        assertEquals("+96555123456", text(contact, R.id.mobile_number));
        type(contact, R.id.mobile_number, "+96555999888");
        type(contact, R.id.address1, "Gulf Road");
        click(contact, R.id.btnSubmit);
        // After submit, the next dialog the app shows carries the profile-updated message.
        assertEquals(settings.getString(R.string.profile_updated_message), dialogMessage());

        SettingsActivity again = openSettings(start(HomeActivity.class, null));
        click(again.getWindow().getDecorView(), R.id.containerregistration);
        View reloaded = nextDialog();
        assertEquals("+96555999888", text(reloaded, R.id.mobile_number));
        assertEquals("Gulf Road", text(reloaded, R.id.address1));
        // The second address line was not edited, so it keeps the value the server already held.
        assertEquals("Salmiya", text(reloaded, R.id.address2));
    }

    @Test
    public void withoutAStoredMobileTheDigitsGoAfterTheDialingCode() throws Exception {
        SettingsActivity settings = settingsOf("pay.card@example.com", "Card2024x");
        click(settings.getWindow().getDecorView(), R.id.containerregistration);
        EditText mobile = (EditText) nextDialog().findViewById(R.id.mobile_number);
        // Typing at the cursor, which starts after the dialing code, puts the digit right behind
        // that code.
        mobile.getText().insert(mobile.getSelectionStart(), "7");
        assertEquals("+9657", mobile.getText().toString());
    }

    @Test
    public void anAddressLineAloneIsAChangeWhereTheProfileHadNone() throws Exception {
        SettingsActivity settings = settingsOf("no.address@example.com", "Karak2024");
        click(settings.getWindow().getDecorView(), R.id.containerregistration);
        View contact = nextDialog();
        type(contact, R.id.address1, "Block 4");
        // With no address in the profile, either line alone enables submit; clearing it back to
        // empty disables submit again.
        assertTrue(contact.findViewById(R.id.btnSubmit).isEnabled());
        type(contact, R.id.address1, "");
        assertFalse(contact.findViewById(R.id.btnSubmit).isEnabled());
        type(contact, R.id.address2, "Street 9");
        assertTrue(contact.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void signOutClearsTheDeviceAndHomeRelaunchesSignedOut() throws Exception {
        HomeActivity home = signIn("omar@example.com", "Latte2024");
        waitFor(CardDataStore::isSignedIn);
        SettingsActivity settings = openSettings(home);
        click(settings.getWindow().getDecorView(), R.id.rowLogout);
        // The second button of the confirmation signs out, and the test waits for Settings to
        // finish.
        pressSecondButton(nextDialog());
        waitFor(settings::isFinishing);

        assertFalse(CardDataStore.isSignedIn());
        // The result asks for home to be relaunched. Handing it to home as an activity result
        // makes home ask for a new `HomeActivity`, which shows the sign-in button.
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("RELAUNCH_HOME", false));
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, result);
        HomeActivity relaunched = open(HomeActivity.class);
        assertTrue(relaunched.findViewById(R.id.sign_in_button).isShown());
    }

    @Test
    public void deactivationAsksThePasswordAgainUntilRightThenTheAccountCannotSignIn() throws Exception {
        SettingsActivity settings = settingsOf("nadia@example.com", "Cortado88");
        click(settings.getWindow().getDecorView(), R.id.buttonSignOut);
        // The second button of this confirmation leads to the password dialog opened next.
        pressSecondButton(nextDialog());

        DialogBackgroundActivity deactivate = open(DialogBackgroundActivity.class);
        View password = view(deactivate);
        type(password, R.id.edit_password, "Cortado89");
        // In this dialog `btnCancel` sends the password, as the invalid-password answer shows. The
        // password dialog stays open, so the same view is used for the second try.
        click(password, R.id.btnCancel);
        assertEquals(settings.getString(R.string.dialog_msg_invalid_password), dialogMessage());
        assertFalse(deactivate.isFinishing());

        type(password, R.id.edit_password, "Cortado88");
        click(password, R.id.btnCancel);
        View done = nextDialog();
        // After the right password, the dialog shows the message
        // `dialog_deactivate_account_fail_msg`. Confirming it finishes Settings and leaves the
        // device signed out.
        assertEquals(settings.getString(R.string.dialog_deactivate_account_fail_msg), text(done, R.id.txt_msg));
        click(done.findViewById(R.id.single_button_row), R.id.btnConfirm);
        waitFor(settings::isFinishing);
        assertFalse(CardDataStore.isSignedIn());

        signIn("nadia@example.com", "Cortado88");
        // The server refuses the deactivated account's sign-in with this message.
        assertEquals("This account has been deactivated and can no longer be used.", dialogMessage());
    }

    @Test
    public void changePasswordAndCloseAccountOpenTheirPages() throws Exception {
        // Runs signed out, so `openSettings` returns without waiting for a profile. Each row opens
        // a `WebViewActivity` that loads the URL held in its string resource.
        SettingsActivity settings = openSettings(start(HomeActivity.class, null));
        click(settings.getWindow().getDecorView(), R.id.rowChangePassword);
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals(settings.getString(R.string.reset_change_password_object),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        click(settings.getWindow().getDecorView(), R.id.rowCloseAccount);
        page = open(WebViewActivity.class);
        assertEquals(settings.getString(R.string.close_account),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aProfileAnswerWithoutAReadableBodyLeavesTheSettingsUp() throws Exception {
        // An event is posted by hand with a `USER` operation whose result is an empty string.
        // `waitFor(() -> true)` runs the looper once so the event is delivered. Settings must stay
        // open and keep showing its content.
        SettingsActivity settings = settingsOf("pay.card@example.com", "Card2024x");
        // what WebServices hands on when a success answer carries no readable body
        Operation empty = new Operation(OperationType.USER, null);
        empty.setResult("");
        StarbucksApplication.postEvent(1, 0, empty);
        waitFor(() -> true);
        assertFalse(settings.isFinishing());
        assertTrue(settings.findViewById(R.id.containerNewsAndPromotion).isShown());
    }
}
