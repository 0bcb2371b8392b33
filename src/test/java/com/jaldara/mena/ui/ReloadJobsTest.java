/*
 * Drives ReloadActivity end to end against the stub server. SignedInCustomer signs a customer in,
 * with a card where one is needed. openReload waits until the server's amounts and payment options
 * fill the screen, and payWithKnet picks an amount and a gateway and captures the screen the
 * submit starts. knetPage then plays that screen's WebView to its last page, and returnToReload
 * hands the result back through the reload screen's lifecycle. The two controller fields hold the
 * open screens so that signOut can destroy them after every test, and the helpers must run in this
 * order because each reads what the previous one left on the shadows.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.SignedInCustomer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.request.bean.CardRequest;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.SBAmountComponent;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.AppHelper;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;

/**
 * Reloading the stored card through the amounts, the payment options and the chosen gateway,
 * against the stub server (whose gateway pages answer unpaid unless the test pays on them).
 */
@RunWith(RobolectricTestRunner.class)
public class ReloadJobsTest {

    /**
     * Set by openReload or by a test itself, and cleared by closeScreens; null means no reload
     * screen is open.
     */
    private ActivityController<ReloadActivity> reload;
    /**
     * Set only by knetPage; closeScreens destroys it before the reload screen under it.
     */
    private ActivityController<KnetPaymentScreen> knet;

    /** Screens left open would keep answering the next test's requests on the bus; the sign-in goes too. */
    @After
    public void signOut() {
        closeScreens();
        AppHelper.clearDatabaseTables();
    }

    private void closeScreens() {
        // The gateway screen is torn down before the reload screen it covers, and a controller
        // that was never opened is skipped, so a test that fails early still cleans up.
        for (ActivityController<?> controller : new ActivityController<?>[] { knet, reload }) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        // Clearing both fields lets closeScreens run twice in one test (the paid test, then
        // signOut) without destroying a screen a second time.
        knet = null;
        reload = null;
    }

    /** Opens the reload screen and waits for the amounts and the payment options. */
    private ReloadActivity openReload() throws Exception {
        // setup runs create, start and resume, after which the screen asks the server for its
        // amounts and payment options on request threads.
        reload = Robolectric.buildActivity(ReloadActivity.class,
                new Intent(StarbucksApplication.appContext, ReloadActivity.class)).setup();
        ReloadActivity activity = reload.get();
        ViewGroup options = activity.findViewById(R.id.reload_payment_options_layout);
        // The two parts arrive separately, so the wait covers both; waitFor fails the test after
        // 20 s.
        waitFor(() -> options.getChildCount() > 0 && amountButtons(activity).size() > 0);
        return activity;
    }

    private static List<RadioButton> amountButtons(ReloadActivity activity) {
        SBAmountComponent component = activity.findViewById(R.id.reload_amount_component);
        // The amount component's first child is taken as its RadioGroup; if there is none, the
        // loop adds nothing and the empty list tells openReload the amounts are not loaded yet.
        RadioGroup group = (RadioGroup) component.getChildAt(0);
        List<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            buttons.add((RadioButton) group.getChildAt(i));
        }
        return buttons;
    }

    private static View option(ReloadActivity activity, String gatewayName) {
        ViewGroup options = activity.findViewById(R.id.reload_payment_options_layout);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Each option row is matched on its full header text, so a gateway name must be given
            // exactly as shown.
            TextView header = options.getChildAt(i).findViewById(R.id.payment_option_header);
            if (header != null && gatewayName.contentEquals(header.getText())) {
                return options.getChildAt(i);
            }
        }
        // A missing gateway fails the test here rather than with a null click later.
        throw new AssertionError("no payment option " + gatewayName);
    }

    /** Picks the amount and the gateway, submits, and returns the KNET screen the reload starts. */
    private ShadowActivity.IntentForResult payWithKnet(ReloadActivity activity, String amount) throws Exception {
        for (RadioButton button : amountButtons(activity)) {
            // The label must end in a space and then the amount, so "10" picks a label ending "
            // 10" but not one ending " 110"; every match is clicked.
            if (button.getText().toString().endsWith(" " + amount)) {
                button.performClick();
            }
        }
        option(activity, "KNET debit card").performClick();
        View submit = activity.findViewById(R.id.reload_submit_button);
        // Submit is expected to be enabled once an amount and an option are picked.
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The submit's reply arrives on a request thread; peek leaves the intent queued so the
        // next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so 201 matches whether or not higher bits were set on
        // the request code.
        assertEquals(201, started.requestCode & 0xffff);
        assertEquals(KnetPaymentScreen.class.getName(), started.intent.getComponent().getClassName());
        // The reload screen is paused and stopped as if the gateway screen covered it, so that
        // returnToReload can restart it.
        reload.pause().stop();
        return started;
    }

    /** The KNET screen loads its page; the host plays the WebView up to the page it ends on. */
    private void knetPage(Intent intent, boolean payFirst) throws Exception {
        knet = Robolectric.buildActivity(KnetPaymentScreen.class, intent).setup();
        WebView web = knet.get().findViewById(R.id.payment_web_view);
        // Robolectric fetches no pages, so the URL the screen asked for is read back and handed to
        // GatewayPage.
        String page = shadowOf(web).getLastLoadedUrl();
        if (payFirst) {
            // Marks the stub server's payment as paid before the page finishes; without this the
            // gateway answers unpaid.
            GatewayPage.pay(page);
        }
        // The host calls the screen's own WebViewClient with the page the gateway leads to, and
        // that call is where the screen reads the outcome and sets its result.
        shadowOf(web).getWebViewClient().onPageFinished(web, GatewayPage.next(page));
    }

    private void returnToReload(Intent knetIntent, int resultCode) {
        // The order is restart, then the result, then resume, so the result reaches the screen
        // before it resumes, as when it returns to the foreground.
        reload.restart();
        shadowOf(reload.get()).receiveResult(knetIntent, resultCode, null);
        reload.resume();
    }

    private static float balanceOnServer(NewCardClientResponse card) throws Exception {
        CardRequest request = new CardRequest();
        // The card number goes encrypted, like the sign-in's fields, and the reply's balance is
        // the server's current figure.
        request.setCardNumber(Encryptor.getInstance().encrypt(card.getCardNumber().getBytes()));
        request.setCountryCode("KW");
        // send blocks until the reply arrives, so this works without running the main looper.
        Operation details = SignedInCustomer.send(new Operation(OperationType.GET_CARD_DETAILS, new Object[] { request }));
        return ((NewCardClientResponse) ResponseUtil.getResponse(details)).getBalance();
    }

    @Test
    public void amountsMissingFromTheServersReplyLeaveNoProgressOverTheReloadOrNewCardScreen() throws Exception {
        SignedInCustomer.signIn("sara@example.com", "Mocha2024");
        // An array so that the handler lambda sees the fresh latch each pass of the loop puts in
        // it.
        CountDownLatch[] shown = new CountDownLatch[1];
        // as over a network, the amounts come once the screen shows its progress
        EventHandler network = (type, data) -> {
            try {
                // This holds the thread delivering the bus event until the test counts down, for
                // at most 20 s; if the wait is interrupted, the interrupt flag is restored.
                shown[0].await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 3;
        };
        // Registered with the same 5000 argument as send's listener and removed in the finally, so
        // later tests' bus traffic is not held up.
        EventBus.getInstance().getOrCreate(1).addObserver(network, 5000);
        try {
            // The same check runs for the plain reload screen and, with create_card set, for the
            // new-card screen.
            for (boolean createCard : new boolean[] { false, true }) {
                shown[0] = new CountDownLatch(1);
                reload = Robolectric.buildActivity(ReloadActivity.class, new Intent(StarbucksApplication.appContext,
                        ReloadActivity.class).putExtra("create_card", createCard)).setup();
                // Idling the main looper lets the screen put up its progress before the held-back
                // reply is released.
                shadowOf(Looper.getMainLooper()).idle();
                shown[0].countDown();
                // Passes once no fragment tagged "dialog" remains on the screen that the delayed
                // reply answered.
                waitFor(() -> reload.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
                // Each pass closes its own screen, so the next pass opens a fresh one.
                closeScreens();
            }
        } finally {
            EventBus.getInstance().getOrCreate(1).removeObserver(network);
        }
    }

    @Test
    public void aKnetReloadLeftUnpaidShowsTheFailureReceipt() throws Exception {
        SignedInCustomer.signInWithCard("reem@example.com", "Reload2026");
        ReloadActivity activity = openReload();
        // Takes 10 from the amounts and returns the gateway request the submit started.
        ShadowActivity.IntentForResult knetRequest = payWithKnet(activity, "10");

        // With false the page is left unpaid, so the gateway's next page reports no payment.
        knetPage(knetRequest.intent, false);
        // An unpaid page ends the gateway screen at once, with result 1002.
        assertTrue(knet.get().isFinishing());
        assertEquals(1002, shadowOf(knet.get()).getResultCode());

        // The same 1002 the gateway screen set is handed back to the reload screen.
        returnToReload(knetRequest.intent, 1002);
        Intent[] receiptHolder = new Intent[1];
        // Other started intents are passed over; only a DialogBackgroundActivity intent is kept,
        // in a holder the lambda can write to.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(DialogBackgroundActivity.class.getName())) {
                receiptHolder[0] = next;
            }
            return receiptHolder[0] != null;
        });
        Intent receipt = receiptHolder[0];
        assertEquals("PAYMENT FAILED", receipt.getStringExtra("dialog_title"));
        String paymentId = knetRequest.intent.getStringExtra("paymentId");
        // The message must end with three identifiers built from the paymentId extra the reload
        // screen put on the gateway intent; on failure, the whole message is the assertion's text.
        assertTrue(receipt.getStringExtra("dialog_msg"), receipt.getStringExtra("dialog_msg")
                .endsWith("Refrence ID: REF" + paymentId + "\nPayment ID: " + paymentId + "\nTrack ID: TRK" + paymentId));
        // After a failure the reload screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aKnetReloadPaidOnThePageRaisesTheCardsBalance() throws Exception {
        NewCardClientResponse card = SignedInCustomer.signInWithCard("fahad@example.com", "Reload2026");
        // Read before the reload, so the test compares two server balances rather than a cached
        // value.
        float before = balanceOnServer(card);
        ReloadActivity activity = openReload();
        ShadowActivity.IntentForResult knetRequest = payWithKnet(activity, "15");

        knetPage(knetRequest.intent, true);
        // A paid page leaves the gateway screen open with 1001 set, and the back press then closes
        // it.
        assertFalse(knet.get().isFinishing());
        assertEquals(1001, shadowOf(knet.get()).getResultCode());
        knet.get().onBackPressed();
        assertTrue(knet.get().isFinishing());

        returnToReload(knetRequest.intent, 1001);
        // Unlike a failure, a success finishes the reload screen and passes 1001 on to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        // The screens are closed before the balance request so that none of them reacts to its
        // reply on the bus.
        closeScreens();
        // Worked: a balance of 5.0 before a reload of 15 must read 20.0, within 0.001 for float
        // rounding.
        assertEquals(before + 15, balanceOnServer(card), 0.001);
    }

    @Test
    public void aCyberSourceReloadOpensItsPageInTheBrowser() throws Exception {
        SignedInCustomer.signInWithCard("dana@example.com", "Reload2026");
        ReloadActivity activity = openReload();
        // No amount is picked here; submit is clicked with only the credit card option chosen.
        option(activity, "Credit card").performClick();
        activity.findViewById(R.id.reload_submit_button).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page must be the stub server's on the loopback address, with any port, and end in
        // REF followed by a number.
        assertTrue(browser.getDataString(), browser.getDataString().matches("https://127\\.0\\.0\\.1:\\d+/api/pay/cs/page/REF\\d+"));
    }
}
