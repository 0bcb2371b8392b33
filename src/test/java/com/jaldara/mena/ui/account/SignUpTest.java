/*
 * Opens the sign-up form from the home screen's sign-up button before each test, then drives its
 * fields, its checks and its terms links against the shared server. A bus observer counts the
 * country lists that have been answered, because the screen and its form each ask for one and the
 * form must not be typed into before both answers have arrived. fill() therefore waits on that
 * count before it picks a country. It then types the remaining fields, sets the birth date
 * spinners and moves focus off the last field, so that checks which run when a field is left take
 * place. Each test then taps the sign-up button, or moves focus, and reads the dialog or inline
 * error that results.
 */
package com.jaldara.mena.ui.account;

import static com.jaldara.mena.ui.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.SignUpActivity;
import com.jaldara.mena.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.EventBus;
import app.util.EventHandler;

/** Sign up through the intro's sign-up button, its field rules and the terms pages. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The sign-up activity and its decor view, both set afresh by openSignUp before every test.
     * All field lookups go through form.
     */
    private SignUpActivity signUp;
    private View form;

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** Country lists answered since the test began; the sign-up screen and its form each ask for one. */
    private final AtomicInteger countryLists = new AtomicInteger();
    /** Called last on the bus, so the form has taken each list before it is counted. */
    private final EventHandler countryListCounter = (type, data) -> {
        // Counts only type 0 events whose Operation is GET_COUNTRIES. The cast assumes every type
        // 0 event carries an Operation; any other event is left uncounted.
        if (type == 0 && ((Operation) data).getOperationType() == OperationType.GET_COUNTRIES) {
            countryLists.incrementAndGet();
        }
        return 3;
    };

    @After
    public void closeScreens() {
        // Each test instance adds its own counter to the shared bus, so the counter is taken off
        // before the screens close and later tests do not keep feeding it.
        EventBus.getInstance().getOrCreate(1).removeObserver(countryListCounter);
        closeAll();
    }

    @Before
    public void openSignUp() throws Exception {
        reset();
        // The counter is registered before the home screen starts, so the very first country
        // request from the sign-up screen is counted.
        EventBus.getInstance().getOrCreate(1).addObserver(countryListCounter, 0);
        HomeActivity home = start(HomeActivity.class, null);
        click(home.getWindow().getDecorView(), R.id.sign_up_button);
        // open() fetches the SignUpActivity that the tap started. Its decor view is where the
        // form's fields are looked up.
        signUp = open(SignUpActivity.class);
        form = signUp.getWindow().getDecorView();
    }

    private void pickCountry(int position) throws InterruptedException {
        // the screen and its form each ask for the country list as they open: a tap once both are here opens
        // the picker (a tap before asks again, and a later answer restores the stored country over the typed form)
        waitFor(() -> countryLists.get() >= 2);
        View country = form.findViewById(R.id.etCountry);
        // Only a single ACTION_UP at the field's corner is sent, with equal down and event times.
        // The test relies on that event alone to open the picker.
        long now = SystemClock.uptimeMillis();
        country.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The row is clicked by its list position. getChildAt returns that row only if the list
        // has already laid it out, so the position must be one of the rows on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        // Runs the main looper's queued work, so the chosen country is on the form before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String email, String password, String mobile) throws InterruptedException {
        type(form, R.id.et_first_name, "Mariam");
        type(form, R.id.et_last_name, "Aziz");
        // The country is picked after the names and before everything else. Because pickCountry
        // waits for both country lists, no later answer can replace what is typed afterwards.
        pickCountry(0);
        type(form, R.id.et_email, email);
        type(form, R.id.et_confirm_email, email);
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm_password, password);
        type(form, R.id.et_mobile, mobile);
        ((Spinner) form.findViewById(R.id.spMonth)).setSelection(3);
        // The looper runs between the month and the day, so the month's selection has been handled
        // before the day is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.spDay)).setSelection(14);
        ((Spinner) form.findViewById(R.id.spYear)).setSelection(90);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving focus to the address field leaves the mobile field, the last one typed, so its
        // checks run.
        form.findViewById(R.id.et_address1).requestFocus();
    }

    @Test
    public void signUpCreatesTheAccountPendingVerification() throws Exception {
        fill("mariam@example.com", "Flatwhite7", "+96550001111");
        // With every field filled the sign-up button must be enabled; this is asserted before the
        // tap.
        assertTrue(form.findViewById(R.id.signup_button).isEnabled());
        click(form, R.id.signup_button);

        View done = nextDialog();
        assertEquals("Your account has been created. We have sent an e-mail to mariam@example.com: open its link to "
                + "verify your address, then sign in.", text(done, R.id.txt_msg));
        // The confirm button sits inside the dialog's single_button_row. After the tap the test
        // waits for the sign-up screen to finish.
        click(done.findViewById(R.id.single_button_row), R.id.btnConfirm);
        waitFor(signUp::isFinishing);

        // Signing in with the new account must bring the pending-verification dialog, which shows
        // the account was stored but not yet verified.
        signIn("mariam@example.com", "Flatwhite7");
        assertEquals("Please verify your e-mail address mariam@example.com with the link we sent you before signing in.",
                text(nextDialog(), R.id.message_text));
    }

    @Test
    public void aTakenEmailIsShownOnLeavingTheFieldAndRefusedWith4012() throws Exception {
        fill("layla@example.com", "Flatwhite7", "+96550001111");
        // The taken-address error appears only once focus has left the email field, which fill()
        // does later on, so the test waits until it is shown.
        waitFor(() -> form.findViewById(R.id.tv_email_error).isShown());
        assertEquals(StarbucksApplication.appContext.getString(R.string.email_taken), text(form, R.id.tv_email_error));

        click(form, R.id.signup_button);
        // The server refuses the address with its own message, and the form stays open for another
        // try.
        assertEquals("An account with layla@example.com already exists. Sign in or use another address.", dialogMessage());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void passwordStrengthIsCheckedOnThePasswordField() throws Exception {
        TextView valid = (TextView) form.findViewById(R.id.tv_valid);
        int red = signUp.getResources().getColor(R.color.red);
        type(form, R.id.et_password, "weakpass");
        // The strength check runs when focus leaves the password field, so every typed password is
        // followed by a change of focus.
        form.findViewById(R.id.et_confirm_password).requestFocus();
        assertEquals(red, valid.getCurrentTextColor());

        type(form, R.id.et_password, "Strong1pass");
        form.findViewById(R.id.et_confirm_password).requestFocus();
        // Strong1pass turns the hint back to the normal text colour, where weakpass had left it
        // red.
        assertEquals(signUp.getResources().getColor(R.color.text_black_color_tp), valid.getCurrentTextColor());
    }

    @Test
    public void mobileNumberKeepsTheDialingCodeAndNeedsTheCountrysLength() throws Exception {
        // Kuwait: +965 and 8 digits
        fill("noor@example.com", "Flatwhite7", "+9655000111");
        // +9655000111 has seven digits after +965, one fewer than Kuwait's eight, so tapping sign
        // up shows the mobile error.
        click(form, R.id.signup_button);
        assertTrue(form.findViewById(R.id.tv_mobile_error).isShown());
        assertEquals(StarbucksApplication.appContext.getString(R.string.entered_number_is_not_valid),
                text(form, R.id.tv_mobile_error));

        TextView mobile = (TextView) form.findViewById(R.id.et_mobile);
        // After the field is cleared and focused again, it holds the dialing code again.
        mobile.setText("");
        mobile.requestFocus();
        assertEquals("+965", mobile.getText().toString());
    }

    @Test
    public void termsLinksOpenTheirPages() throws Exception {
        TextView terms = (TextView) form.findViewById(R.id.tvlablebottom);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Every link span is clicked, and each click is expected to start WebViewActivity once.
        for (ClickableSpan link : links) {
            link.onClick(terms);
        }
        // started() is called once for each expected start, and the two URLs are compared as a
        // set, so the order of the links does not matter.
        Intent first = started(WebViewActivity.class);
        Intent second = started(WebViewActivity.class);
        assertEquals(new HashSet<>(Arrays.asList(signUp.getString(R.string.eula), signUp.getString(R.string.gtc))),
                new HashSet<>(Arrays.asList(first.getStringExtra(WebViewActivity.URL_EXTRA),
                        second.getStringExtra(WebViewActivity.URL_EXTRA))));

        // The second intent is then started for real, and its web view must have loaded exactly
        // the URL the intent carried.
        WebViewActivity page = start(WebViewActivity.class, second);
        assertEquals(second.getStringExtra(WebViewActivity.URL_EXTRA),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
