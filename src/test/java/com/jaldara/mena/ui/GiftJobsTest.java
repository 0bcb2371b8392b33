/*
 * Drives the e-gift flow screen by screen under Robolectric. Every activity is built through open,
 * which records its controller so closeScreens can tear it down. The test plays the system's part:
 * it reads the intents that screens started from their shadows and hands results back with
 * receiveResult. Requests run on threads of their own against the stub server, so checks go
 * through waitFor and main-looper idling. openCompose, choose, addRecipient and
 * confirmWithPassword chain into the common path up to payment. Payment pages are worked through
 * GatewayPage, because the WebView loads nothing.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.SignedInCustomer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.request.bean.EGiftClientRequest;
import com.jaldara.mena.request.bean.EgiftCard;
import com.jaldara.mena.ui.components.SBAmountComponent;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.jaldara.mena.ui.fragments.GiftSignInIntroFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.util.AppHelper;
import app.util.AppPrefs;

/**
 * The e-gift screens from the gift tab to the gift sent, against the stub server (whose gateway
 * pages answer unpaid unless the test pays on them).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

    private static final String EMAIL = "noor@example.com";
    /**
     * confirmWithPassword types this same value into the prompt, so the prompt accepts it only
     * because it matches the password of the account signed in.
     */
    private static final String PASSWORD = "Gift2026x";

    /**
     * Controllers in build order; tests index into it, and screens.get(0) is compose in every test
     * that opens compose first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Screens left open would keep answering the next test's requests on the bus; the sign-in goes too. */
    @After
    public void closeScreens() {
        // Newest first, so a screen opened from another is destroyed before its opener.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        AppHelper.clearDatabaseTables();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the returned
        // screen is fully shown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        // a user takes a moment before the first tap: the screen's delayed start-up work runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(StarbucksApplication.appContext, type);
    }

    private static boolean is(Intent intent, Class<?> type) {
        // Implicit intents, such as the browser's ACTION_VIEW, have no component and never match
        // here.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** The next activity the screen started of this type. */
    private static Intent started(Activity from, Class<?> type) {
        return started(from, intent -> is(intent, type));
    }

    /**
     * Drains the shadow's queue of started activities in order and returns the first match.
     * Intents that don't match are consumed, so a later call won't see them. When nothing matches,
     * the error lists what was started instead, e.g. "not started, but []" when nothing was.
     */
    private static Intent started(Activity from, Predicate<Intent> matches) {
        List<String> others = new ArrayList<>();
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null;
                next = shadowOf(from).getNextStartedActivity()) {
            if (matches.test(next)) {
                return next;
            }
            others.add(String.valueOf(next));
        }
        throw new AssertionError("not started, but " + others);
    }

    /** Waits (for the request threads and the screen's delays) until the screen starts this one for a result. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) throws Exception {
        // A one-element array lets the lambda store the match, because locals that a lambda
        // captures must be effectively final.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each poll lets the main looper run 500 ms of posted and delayed work, then drains
            // the for-result queue. Entries that don't match are dropped. Draining stops at the
            // first match, leaving any later entries queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
                    next != null && found[0] == null; next = shadowOf(from).getNextStartedActivityForResult()) {
                if (is(next.intent, type)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A view of the dialog the dialog screen shows (a window of its own). */
    private static <V extends View> V dialogView(DialogBackgroundActivity dialog, int id) {
        // Idling first lets the fragment transaction that shows the dialog finish, so the fragment
        // has a view to search.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's findViewById would not reach the dialog's window, so each fragment's own
        // view is searched; the first fragment holding the id wins.
        for (Fragment fragment : dialog.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no such view in the dialog");
    }

    private static List<RadioButton> amountButtons(Activity activity) {
        SBAmountComponent component = activity.findViewById(R.id.sb_amount);
        // The radio group is taken to be the component's first child. If that child is null, the
        // loop guard yields an empty list, which openCompose's wait reads as not ready yet.
        RadioGroup group = (RadioGroup) component.getChildAt(0);
        List<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            buttons.add((RadioButton) group.getChildAt(i));
        }
        return buttons;
    }

    /** The compose screen for a design, once its amounts and payment options are shown. */
    private ComposeGiftActivity openCompose() throws Exception {
        Intent intent = intent(ComposeGiftActivity.class)
                .putExtra("card_design_id", "EG101")
                .putExtra("card_design_url", "https://127.0.0.1/api/images/egift-balloons-640x442.png")
                .putExtra("cardCategoryIndex", 0)
                .putExtra("cardIndex", 0);
        ComposeGiftActivity compose = open(ComposeGiftActivity.class, intent);
        ViewGroup options = compose.findViewById(R.id.payment_options_list);
        // The payment options and the amount buttons both arrive from requests on other threads.
        // Compose is returned only once both are filled; until then, choose and amountButtons
        // would find nothing.
        waitFor(() -> options.getChildCount() > 0 && amountButtons(compose).size() > 0);
        return compose;
    }

    private static void choose(ComposeGiftActivity compose, String gatewayName) {
        ViewGroup options = compose.findViewById(R.id.payment_options_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView desc = options.getChildAt(i).findViewById(R.id.desc);
            // contentEquals compares the label's characters whatever CharSequence the view holds;
            // the first row with that label is clicked.
            if (desc != null && gatewayName.contentEquals(desc.getText())) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no payment option " + gatewayName);
    }

    private static void tap(View view) {
        // performClick would skip the touch path. A DOWN and then an UP at the view's centre, both
        // stamped now, go through dispatchTouchEvent, so views that react to touches rather than
        // clicks (the recipient field, gift sent's window) respond.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the recipient opens the recipient screen; its result comes back to compose. */
    private void addRecipient(ComposeGiftActivity compose, String address, String message) throws Exception {
        tap(compose.findViewById(R.id.et_recipient));
        ShadowActivity.IntentForResult request = startedForResult(compose, GiftAddNameMessage.class);
        // A request started from a support fragment carries bits above the low 16. Masking
        // compares only the code itself, and it works the same when the activity started the
        // request directly. 205 is the recipient screen's request code.
        assertEquals(205, request.requestCode & 0xffff);
        GiftAddNameMessage recipient = open(GiftAddNameMessage.class, request.intent);
        ((EditText) recipient.findViewById(R.id.et_to)).setText(address);
        ((EditText) recipient.findViewById(R.id.et_second_to)).setText(address);
        ((EditText) recipient.findViewById(R.id.et_message_body)).setText(message);
        recipient.findViewById(R.id.btn_send).performClick();
        // Send finishes the screen only when the addresses were accepted.
        assertTrue(recipient.isFinishing());
        // The recipient screen's result is handed to compose as the system would, with 1001, the
        // result code the recipient test shows the screen setting on send.
        shadowOf(compose).receiveResult(request.intent, 1001, shadowOf(recipient).getResultIntent());
    }

    /** Send opens the password prompt; the right password confirms the payment to compose. */
    private Intent confirmWithPassword(ComposeGiftActivity compose) {
        // Send starts the prompt as a separate dialog activity. The test opens that activity
        // itself, because Robolectric only records started activities.
        compose.findViewById(R.id.send_btn).performClick();
        Intent prompt = started(compose, DialogBackgroundActivity.class);
        DialogBackgroundActivity dialog = open(DialogBackgroundActivity.class, prompt);
        ((EditText) dialogView(dialog, R.id.password_edit_field)).setText(PASSWORD);
        // The outcome of the continue click isn't awaited here; callers wait on what compose does
        // next, such as the payment screen or browser it starts.
        dialogView(dialog, R.id.continue_button).performClick();
        return prompt;
    }

    @Test
    public void theGiftTabShowsATabPerDesignCategoryAndATappedDesignOpensCompose() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        // FRAGMENT_ID 3 puts home on the gift tab, the same value the signed-out test below opens.
        HomeActivity home = open(HomeActivity.class, intent(HomeActivity.class).putExtra("FRAGMENT_ID", 3));
        ViewPager pager = home.findViewById(R.id.card_category_viewpager);
        // The design categories come from the stub server, so the pager is awaited until it has an
        // adapter and is visible.
        waitFor(() -> pager.getAdapter() != null && pager.getVisibility() == View.VISIBLE);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Celebrate", pager.getAdapter().getPageTitle(0));
        assertEquals("Thank you", pager.getAdapter().getPageTitle(1));

        ListView cards = pager.findViewById(R.id.cardslist);
        // The first category holds two designs. Clicking the second card's image must start
        // compose with index 1 and that design's id.
        waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.cardImage).performClick();
        Intent compose = started(home, ComposeGiftActivity.class);
        assertEquals("EG102", compose.getStringExtra("card_design_id"));
        assertEquals(1, compose.getIntExtra("cardIndex", -1));
    }

    @Test
    public void signedOutTheGiftTabShowsTheGiftSignInIntro() throws Exception {
        // No sign-in is made here. Clearing the tables drops any sign-in left stored, so the tab
        // is seen signed out.
        AppHelper.clearDatabaseTables();
        HomeActivity home = open(HomeActivity.class, intent(HomeActivity.class).putExtra("FRAGMENT_ID", 3));
        List<Fragment> shown = new ArrayList<>();
        // The intro sits one level down, as a child fragment of a fragment that home shows, so the
        // children of each top-level fragment are collected.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            shown.addAll(fragment.getChildFragmentManager().getFragments());
        }
        // The message lists what was found. An intro without a view would mean it was added but
        // never shown.
        assertTrue(String.valueOf(shown), shown.stream().anyMatch(
                fragment -> fragment instanceof GiftSignInIntroFragment && fragment.getView() != null));
    }

    @Test
    public void composeOffersTheAmountsAndGatewaysAndTakesTheDesignAndRecipientChosen() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        ComposeGiftActivity compose = openCompose();
        List<RadioButton> amounts = amountButtons(compose);
        assertEquals("KWD 5", amounts.get(0).getText().toString());
        // The second amount is checked by default. Nothing in this test changes it, so the 10 in
        // the prompt below is that button's amount.
        assertTrue(amounts.get(1).isChecked());
        View send = compose.findViewById(R.id.send_btn);
        choose(compose, "Credit card");
        // A gateway is chosen but there is no recipient yet, so send stays disabled until
        // addRecipient.
        assertFalse(send.isEnabled());

        compose.findViewById(R.id.change_card_btn).performClick();
        ShadowActivity.IntentForResult chooser = startedForResult(compose, CardArtChooserActivity.class);
        // 203 is compose's request code for the design chooser, masked as in addRecipient.
        assertEquals(203, chooser.requestCode & 0xffff);
        // The chooser's result is faked rather than opened: category 1, card 0, design EG201. The
        // prompt must then carry EG201 instead of the opening EG101.
        shadowOf(compose).receiveResult(chooser.intent, 1001, new Intent()
                .putExtra("card_design_id", "EG201")
                .putExtra("card_design_url", "https://127.0.0.1/api/images/egift-thanks-640x442.png")
                .putExtra("cardCategoryIndex", 1).putExtra("cardIndex", 0));

        addRecipient(compose, "Friend@Example.com", "Enjoy");
        // The address comes back lower-cased, while the message keeps its case.
        assertEquals("friend@example.com", ((TextView) compose.findViewById(R.id.et_recipient)).getText().toString());
        assertEquals("Enjoy", ((TextView) compose.findViewById(R.id.et_message)).getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();
        Intent prompt = started(compose, DialogBackgroundActivity.class);
        // dialog_type 14 is the password prompt, the same value the password test below opens
        // directly.
        assertEquals(14, prompt.getIntExtra("dialog_type", -1));
        assertEquals("EG201", prompt.getStringExtra("card_design_id"));
        assertEquals(10, prompt.getIntExtra("amount", -1));
    }

    @Test
    public void theRecipientScreenSendsOnlyTwoEqualValidAddressesAndCountsTheMessage() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        GiftAddNameMessage recipient = open(GiftAddNameMessage.class, intent(GiftAddNameMessage.class)
                .putExtra("gift_mail_address", "").putExtra("gift_message", "")
                .putExtra("is_gift_contact_address", false));
        EditText first = recipient.findViewById(R.id.et_to);
        EditText second = recipient.findViewById(R.id.et_second_to);
        View send = recipient.findViewById(R.id.btn_send);
        first.setText("friend@example.com");
        // The two addresses differ by one letter, so send stays disabled until they match exactly.
        second.setText("friend@example.co");
        assertFalse(send.isEnabled());
        second.setText("friend@example.com");
        assertTrue(send.isEnabled());
        // Addresses that are equal but invalid must keep send disabled as well.
        first.setText("not an address");
        second.setText("not an address");
        assertFalse(send.isEnabled());

        first.setText("Friend@Example.com");
        second.setText("Friend@Example.com");
        ((EditText) recipient.findViewById(R.id.et_message_body)).setText("Happy birthday");
        // The counter shows characters left out of 160: "Happy birthday" is 14 characters, and 160
        // - 14 = 146.
        assertEquals("146/160", ((TextView) recipient.findViewById(R.id.tv_character_count)).getText().toString());
        send.performClick();
        assertEquals(1001, shadowOf(recipient).getResultCode());
        Intent result = shadowOf(recipient).getResultIntent();
        assertEquals("friend@example.com", result.getStringExtra("gift_mail_address"));
        assertEquals("Happy birthday", result.getStringExtra("gift_message"));
        // No contact was picked, so the flag must come back false. The default of true makes a
        // missing extra fail the check.
        assertFalse(result.getBooleanExtra("is_gift_contact_address", true));
    }

    @Test
    public void theRecipientScreenOpenedWithoutExtrasShowsAnEmptyAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppPrefs.setCheckContact(true);
        // The screen is opened with no extras at all, so the missing gift_mail_address must not
        // put anything into the field.
        GiftAddNameMessage recipient = open(GiftAddNameMessage.class, intent(GiftAddNameMessage.class));
        assertEquals("", ((EditText) recipient.findViewById(R.id.et_to)).getText().toString());
    }

    @Test
    public void composeMadeAnewBeforeItsCardPaymentPageOpensOpensNoBrowserFromTheOldOne() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        ComposeGiftActivity compose = openCompose();
        choose(compose, "Credit card");
        addRecipient(compose, "friend@example.com", "Enjoy");
        List<Integer> answered = new ArrayList<>();
        // Records the type of each Operation posted with event 0 on bus channel 1.
        app.util.EventHandler listener = (type, data) -> {
            if (type == 0) {
                answered.add(((com.jaldara.mena.communication.Operation) data).getOperationType());
            }
            return 3;
        };
        // The listener is registered only around the password step and removed in finally, so it
        // doesn't outlive this test.
        app.util.EventBus.getInstance().getOrCreate(1).addObserver(listener, 1);
        try {
            confirmWithPassword(compose);
            // The answer to the card payment's initialisation shows that compose is now waiting to
            // open the page.
            waitFor(() -> answered.contains(com.jaldara.mena.communication.OperationType.INITIALIZE_PAYMENT_CYBERSOURCE));
        } finally {
            app.util.EventBus.getInstance().getOrCreate(1).removeObserver(listener);
        }
        // within the 1.5 s before the page opens, compose is made anew (the device turned)
        screens.get(0).recreate();
        // Two seconds covers the 1.5 s delay, so any pending open of the page from the old compose
        // would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Everything the old compose started is drained, and none of it may be a browser VIEW
        // intent.
        for (Intent next = shadowOf(compose).getNextStartedActivity(); next != null;
                next = shadowOf(compose).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void theWrongPasswordIsRefusedAndClearedAndTheRightOneConfirmsTheGift() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        List<Integer> confirmed = new ArrayList<>();
        // Records the data of each event 1001 on bus channel 2. The right password must produce
        // one carrying 14, the dialog type the prompt was opened with.
        app.util.EventHandler listener = (type, data) -> {
            if (type == 1001) {
                confirmed.add((Integer) data);
            }
            return 3;
        };
        app.util.EventBus.getInstance().getOrCreate(2).addObserver(listener, 1);
        try {
            // The prompt is opened directly with the extras compose would give it, so no compose
            // screen or gateway takes part.
            DialogBackgroundActivity dialog = open(DialogBackgroundActivity.class, intent(DialogBackgroundActivity.class)
                    .putExtra("dialog_type", 14).putExtra("card_design_id", "EG101").putExtra("amount", 10));
            EditText password = dialogView(dialog, R.id.password_edit_field);
            View proceed = dialogView(dialog, R.id.continue_button);
            password.setText("Wrong2026x");
            proceed.performClick();
            // The refusal comes back on another thread. The cleared field shows it was handled,
            // and only then is the invalid-password dialog looked for.
            waitFor(() -> password.getText().length() == 0);
            Intent invalid = started(dialog, DialogBackgroundActivity.class);
            assertEquals(dialog.getString(R.string.invalid_password_title), invalid.getStringExtra("dialog_title"));
            // A refused password must post no confirmation.
            assertTrue(confirmed.isEmpty());

            password.setText(PASSWORD);
            proceed.performClick();
            waitFor(() -> !confirmed.isEmpty());
            assertEquals(Integer.valueOf(14), confirmed.get(0));
        } finally {
            app.util.EventBus.getInstance().getOrCreate(2).removeObserver(listener);
        }
    }

    @Test
    public void aGiftPaidOnTheKnetPageEndsOnGiftSent() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        ComposeGiftActivity compose = openCompose();
        choose(compose, "KNET debit card");
        addRecipient(compose, "friend@example.com", "Enjoy");
        confirmWithPassword(compose);
        ShadowActivity.IntentForResult knetRequest = startedForResult(compose, KnetPaymentScreen.class);
        // 201 is compose's request code for the debit-card payment screen. The compose_gift extra
        // marks the payment as a gift's.
        assertEquals(201, knetRequest.requestCode & 0xffff);
        assertTrue(knetRequest.intent.getBooleanExtra("compose_gift", false));

        KnetPaymentScreen knet = open(KnetPaymentScreen.class, knetRequest.intent);
        WebView web = knet.findViewById(R.id.payment_web_view);
        // Robolectric's WebView only records the URL it was asked to load; that URL is the gateway
        // page the test pays on.
        String page = shadowOf(web).getLastLoadedUrl();
        // Paying comes first because the page answers unpaid until the POST. The URL it then sends
        // the browser to is passed to onPageFinished, as the real WebView would report it after
        // the redirect.
        GatewayPage.pay(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, GatewayPage.next(page));
        // Result 1001 shows that the payment screen took the page it landed on as paid.
        assertEquals(1001, shadowOf(knet).getResultCode());
        knet.onBackPressed();

        // Compose gets 1001 back with no data. The pause and resume then let it act on the result
        // as it would when returning to the front.
        shadowOf(compose).receiveResult(knetRequest.intent, 1001, null);
        screens.get(0).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
        // Gift sent must be among the screens compose started; otherwise started fails.
        started(compose, GiftSentActivity.class);
    }

    @Test
    public void aGiftPaidByCardOpensCyberSourceInTheBrowser() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        ComposeGiftActivity compose = openCompose();
        choose(compose, "Credit card");
        addRecipient(compose, "friend@example.com", "Enjoy");
        confirmWithPassword(compose);
        Intent[] browserHolder = new Intent[1];
        // The browser opens only after several request round-trips and delays. Each poll lets the
        // looper run 500 ms, then drains started intents until a VIEW intent turns up.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Intent next = shadowOf(compose).getNextStartedActivity(); next != null && browserHolder[0] == null;
                    next = shadowOf(compose).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    browserHolder[0] = next;
                }
            }
            return browserHolder[0] != null;
        });
        Intent browser = browserHolder[0];
        assertTrue(browser.getDataString(), browser.getDataString().matches("https://127\\.0\\.0\\.1:\\d+/api/pay/cs/page/REF\\d+"));
    }

    @Test
    public void giftSentOpensFromTheDrawerRowAndATouchClosesIt() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        // FRAGMENT_ID 6 makes home start gift sent at once, which is read from its queue below.
        HomeActivity home = open(HomeActivity.class, intent(HomeActivity.class).putExtra("FRAGMENT_ID", 6));
        Intent sent = started(home, GiftSentActivity.class);
        GiftSentActivity giftSent = open(GiftSentActivity.class, sent);
        assertFalse(giftSent.isFinishing());
        // A touch on the whole window closes the screen; a click is not needed.
        tap(giftSent.getWindow().getDecorView());
        assertTrue(giftSent.isFinishing());
    }

    @Test
    public void leavingComposeWithoutAValidRecipientAsksFirst() throws Exception {
        SignedInCustomer.signIn(EMAIL, PASSWORD);
        ComposeGiftActivity compose = openCompose();
        // With no recipient yet, back is held and the invalid-email dialog is started instead.
        compose.onBackPressed();
        assertFalse(compose.isFinishing());
        Intent ask = started(compose, DialogBackgroundActivity.class);
        assertEquals(compose.getString(R.string.MSG_INVALID_EMAIL), ask.getStringExtra("dialog_msg"));
        DialogBackgroundActivity dialog = open(DialogBackgroundActivity.class, ask);
        // Cancel in that dialog is what leaves compose, so compose finishes only now.
        dialogView(dialog, R.id.btnCancel).performClick();
        assertTrue(compose.isFinishing());
    }

    @Test
    public void aGiftCardMadeFromTheRequestKeepsItsTransactionCode() {
        EGiftClientRequest request = new EGiftClientRequest();
        request.setToEmail("friend@example.com");
        EgiftCard card = new EgiftCard(request, "TX-1001");
        assertEquals("TX-1001", card.getTransactionCode());
        assertEquals("friend@example.com", card.getToEmail());
    }
}
