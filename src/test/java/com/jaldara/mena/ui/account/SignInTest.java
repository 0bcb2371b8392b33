/*
 * Drives sign-in through the app's screens against a server that is set up once for the class by
 * startServer(), and checks what a sign-in stores and which dialog each of the server's answers
 * brings. Every test starts from reset() and ends with closeAll(), so no activity, dialog or
 * signed-in state carries into the next test. Each address and password pair matches one of the
 * server's accounts: one signs in, a wrong password or a second account brings the server's
 * message, and a third account is pending verification. Two tests turn the device to recreate the
 * dialog's host and check that the dialog comes back exactly once.
 */
package com.jaldara.mena.ui.account;

import static com.jaldara.mena.ui.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.view.View;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.jaldara.mena.ui.fragments.NoCardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.UserProfileDao;

/** Sign in, its error codes, the verification mail and the forgotten password, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs once for the class, before any test, so every test talks to the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /**
     * Runs before each test, so each sign-in starts with no account signed in.
     */
    @Before
    public void signedOut() {
        reset();
    }

    @Test
    public void signInStoresTheProfileAndHomeShowsPay() throws Exception {
        HomeActivity home = signIn("layla@example.com", "Coffee123");
        // The home screen shows its fragment only after the sign-in answer has arrived, so the
        // test waits for NoCardFragment before it reads the stored profile.
        waitFor(() -> home.getCurrentFragment() instanceof NoCardFragment);

        assertTrue(CardDataStore.isSignedIn());
        assertEquals("layla@example.com", UserProfileDao.getUserProfile().getEmailAddress());
        assertEquals("KW", CountryCache.getCountryCode());
    }

    @Test
    public void wrongPasswordAndLockedAccountShowTheServersMessage() throws Exception {
        signIn("layla@example.com", "Coffee124");
        assertEquals("The e-mail address or password you entered is incorrect.", dialogMessage());

        // The second attempt follows the first failure with no reset in between, so the screens
        // must still allow another try after a refusal.
        signIn("hana@example.com", "Chai2024x");
        assertEquals("This account is locked. Please contact customer care.", dialogMessage());
        // Neither refusal may leave a signed-in state behind.
        assertFalse(CardDataStore.isSignedIn());
    }

    @Test
    public void pendingVerificationOffersAnotherVerificationMail() throws Exception {
        signIn("yusuf@example.com", "Brew2024x");
        View resend = nextDialog();
        assertEquals("Please verify your e-mail address yusuf@example.com with the link we sent you before signing in.",
                text(resend, R.id.message_text));

        // Confirming the offer asks for another mail. The dialog that follows shows the app's own
        // success text, and the account stays signed out.
        click(resend, R.id.confirm_button);
        assertEquals(StarbucksApplication.appContext.getString(R.string.email_verification_success_description),
                dialogMessage());
        assertFalse(CardDataStore.isSignedIn());
    }

    @Test
    public void aMessageStaysOneDialogWhenTheDeviceTurns() throws Exception {
        signIn("layla@example.com", "Coffee124");
        // turn() recreates the host activity. Exactly one fragment afterwards means the restored
        // message was not added a second time.
        DialogBackgroundActivity turned = turn(open(DialogBackgroundActivity.class));
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        assertEquals("The e-mail address or password you entered is incorrect.", text(view(turned), R.id.txt_msg));
        assertTrue(dialog(turned).isCancelable());
    }

    @Test
    public void theVerificationMailOfferStaysWhenTheDeviceTurns() throws Exception {
        signIn("yusuf@example.com", "Brew2024x");
        View resend = view(turn(open(DialogBackgroundActivity.class)));
        assertEquals("Please verify your e-mail address yusuf@example.com with the link we sent you before signing in.",
                text(resend, R.id.message_text));
    }

    @Test
    public void forgotPasswordLinkSendsTheResetMail() throws Exception {
        // Opens the sign-in dialog without filling it. The forgot-password link is the first
        // ClickableSpan in that dialog's link text.
        HomeActivity home = signInDialogOnly();
        TextView link = (TextView) nextDialog().findViewById(R.id.signup_terms_link);
        Spanned text = (Spanned) link.getText();
        // Calls the span's onClick directly, as a tap on the linked words would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);

        View forgot = nextDialog();
        type(forgot, R.id.edit_email, "omar@example.com");
        // In this dialog, alert_cancel_btn is the button that sends the request. The answer must
        // name the address that was typed.
        click(forgot, R.id.alert_cancel_btn);
        assertEquals("We have sent an e-mail to omar@example.com with a link to reset your password.", dialogMessage());
    }

    /**
     * Starts HomeActivity with no intent and taps the sign-in button, so the sign-in dialog is
     * left open and empty for the caller.
     */
    private static HomeActivity signInDialogOnly() {
        HomeActivity home = start(HomeActivity.class, null);
        click(home.getWindow().getDecorView(), R.id.sign_in_button);
        return home;
    }
}
