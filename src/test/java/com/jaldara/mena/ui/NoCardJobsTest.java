/*
 * Drives the no-card home screen through Robolectric. Each test signs an account in through
 * CardJobs, takes the HomeActivity, taps one of its entries and follows the screen it starts: the
 * card design chooser or the add-card form. It then reads the pay screen's views until the
 * expected balance appears. The sign-in email decides which case the test meets, as the different
 * balances and prompts show. Tests share only static stores such as LoyaltyCardDao and
 * CardDataStore, and closeScreens runs after each test so no screen carries over.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.CardJobs.click;
import static com.jaldara.mena.ui.CardJobs.nextDialog;
import static com.jaldara.mena.ui.CardJobs.start;
import static com.jaldara.mena.ui.CardJobs.tapOk;
import static com.jaldara.mena.ui.CardJobs.text;
import static com.jaldara.mena.ui.CardJobs.type;
import static com.jaldara.mena.ui.CardJobs.view;
import static com.jaldara.mena.ui.CardJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.CardDataStore;
import app.util.LoyaltyCardDao;

/** The no-card screen: a free digital card and an existing card added from it. */
@RunWith(RobolectricTestRunner.class)
public class NoCardJobsTest {

    /**
     * Runs after every test, including failed ones, so a screen left open cannot take events or
     * requests meant for the next test.
     */
    @After
    public void closeScreens() {
        CardJobs.closeAll();
    }

    /**
     * Returns false while the balance view is not yet inflated, so it can serve as a waitFor
     * condition; it compares the exact formatted text, such as "KD 0.000".
     */
    private static boolean payScreenShows(HomeActivity home, String balance) {
        View shown = view(home, R.id.barcode_view_public_balance_zone);
        // The null check comes first so the text is only read once the view exists.
        return shown != null && balance.equals(text(home, R.id.barcode_view_public_balance_zone));
    }

    @Test
    public void aFreeDigitalCardChosenFromTheDesignsBecomesThePayScreensCard() throws Exception {
        CardJobs.signIn("new.card@example.com");
        HomeActivity home = CardJobs.home();
        // The login action appears only once home has loaded the no-card state; clicking it
        // earlier would find no view.
        waitFor(() -> view(home, R.id.actionLogin) != null);
        click(home, R.id.actionLogin);
        // Builds the chooser from the intent home has just started, rather than from a new intent.
        CardArtChooserActivity chooser = CardJobs.startNext(home, CardArtChooserActivity.class);

        ViewPager pager = (ViewPager) view(chooser, R.id.card_category_viewpager);
        // The pager's adapter and the card list are filled after the screen is created; reading
        // them earlier would see null.
        waitFor(() -> pager.getAdapter() != null && view(chooser, R.id.cardslist) != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Classics", pager.getAdapter().getPageTitle(0));
        assertEquals("Seasonal", pager.getAdapter().getPageTitle(1));
        ListView cards = (ListView) view(chooser, R.id.cardslist);
        assertEquals(2, cards.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 0; clicking that
        // row's image picks the first design.
        View firstCard = cards.getAdapter().getView(0, null, cards).findViewById(R.id.cardImage);
        firstCard.performClick();
        // Picking a design finishes the chooser at once, before the new card reaches the home
        // screen.
        assertEquals(true, chooser.isFinishing());

        // A newly made digital card starts with a zero balance, shown as "KD 0.000".
        waitFor(() -> payScreenShows(home, "KD 0.000"));
        String number = LoyaltyCardDao.getLoyaltyCard().getCardNumber();
        // The label shows the card number from index 12 on; for a 16-digit number these are the
        // last four digits.
        assertEquals("My card ( " + number.substring(12) + " )", text(home, R.id.barcode_view_public_card_number));
        // The stored design id comes from the first design clicked above.
        assertEquals("DC-KW-101", LoyaltyCardDao.getLoyaltyCard().getCardDesignId());
    }

    @Test
    public void theNoCardScreenUncoveredAfterAPartlyCoveringOneHidesTheProgressOfItsNewRequest() throws Exception {
        CardJobs.signIn("new.card@example.com");
        HomeActivity home = CardJobs.home();
        // Waits until no fragment tagged "dialog" is shown, so the first request's progress has
        // ended before the screen is partly covered.
        waitFor(() -> view(home, R.id.actionLogin) != null && progress(home) == null);
        // When the partly covering screen goes away, home sends a new request; the wait below
        // requires that the new request's progress is no longer shown.
        CardJobs.coverInPart(home);
        waitFor(() -> progress(home) == null);
    }

    @Test
    public void aNoCardScreenClosedWhileTheDesignsAreOpenNoLongerHearsOfTheNewCard() throws Exception {
        CardJobs.signIn("new.card@example.com");
        HomeActivity home = CardJobs.home();
        waitFor(() -> view(home, R.id.actionLogin) != null);
        // Starts the designs screen but never builds it, so home is closed while the designs are
        // still pending.
        click(home, R.id.actionLogin);
        // With every screen closed, the assertion below pins postEvent's return for this channel
        // and event to 3.
        CardJobs.closeAll();
        // the event the designs screen posts once its card is made: no closed screen is left to take it
        assertEquals(3, StarbucksApplication.postEvent(14, 20, null));
    }

    /**
     * The progress indicator is a fragment tagged "dialog" in home's support fragment manager;
     * null means none is shown.
     */
    private static Object progress(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void anExistingCardVerifiedByItsPinIsRegisteredAndShownWithItsBalance() throws Exception {
        CardJobs.signIn("existing.card@example.com");
        HomeActivity home = CardJobs.home();
        waitFor(() -> view(home, R.id.actionOpenPayment) != null);
        click(home, R.id.actionOpenPayment);
        // peek leaves the intent in the queue for startNext, and the saved copy is used later to
        // return the form's result to home.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        // Stops home beneath the form, as happens on a device when a full screen covers it.
        CardJobs.stopUnder(home);
        AddCardTransferBalanceActivity add = CardJobs.startNext(home, AddCardTransferBalanceActivity.class);
        waitFor(() -> view(add, R.id.card_num) != null);

        // The first submit sends only the card number; the PIN field becomes visible only after
        // that answer arrives.
        type(add, R.id.card_num, "6001000011112222");
        click(add, R.id.submit_button);
        waitFor(() -> view(add, R.id.pin_number).getVisibility() == View.VISIBLE);
        type(add, R.id.pin_number, "4321");
        click(add, R.id.submit_button);
        // After a correct PIN the form finishes itself with RESULT_OK, which is checked before
        // home is told.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivers the form's result to home for the saved request, which makes home show the
        // card. The label "2222" is the last four digits of 6001000011112222.
        CardJobs.returnTo(home, asked, Activity.RESULT_OK);
        waitFor(() -> payScreenShows(home, "KD 12.500"));
        assertEquals("My card ( 2222 )", text(home, R.id.barcode_view_public_card_number));
    }

    @Test
    public void aCaptchaCardTakesTheAnswerOfTheNewPictureAfterAWrongOne() throws Exception {
        CardJobs.signIn("captcha.card@example.com");
        HomeActivity home = CardJobs.home();
        waitFor(() -> view(home, R.id.actionOpenPayment) != null);
        click(home, R.id.actionOpenPayment);
        AddCardTransferBalanceActivity add = CardJobs.startNext(home, AddCardTransferBalanceActivity.class);
        waitFor(() -> view(add, R.id.card_num) != null);
        type(add, R.id.card_num, "6001000033334444");
        click(add, R.id.submit_button);
        // This account is asked for a captcha instead of a PIN, so the PIN field stays GONE.
        waitFor(() -> view(add, R.id.captcha_layout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) view(add, R.id.captcha_image_view)).getDrawable());
        assertEquals(View.GONE, view(add, R.id.pin_number).getVisibility());

        // Appending "0" to the expected answer, read from a system property, makes the first
        // answer wrong.
        type(add, R.id.captcha_edittext, System.getProperty("mena.stubserver.lastCaptcha") + "0");
        click(add, R.id.submit_button);
        // The error comes as a dialog activity; its text is carried in the "dialog_msg" extra.
        Intent wrong = nextDialog(add);
        assertEquals("The characters do not match the picture.", wrong.getStringExtra("dialog_msg"));
        tapOk(wrong);

        waitFor(() -> view(add, R.id.captcha_edittext) != null);
        // The property is read again after the wrong answer, so the answer matches the picture
        // shown now.
        type(add, R.id.captcha_edittext, System.getProperty("mena.stubserver.lastCaptcha"));
        click(add, R.id.submit_button);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // "4444" is the last four digits of 6001000033334444.
        waitFor(() -> payScreenShows(home, "KD 7.250"));
        assertEquals("My card ( 4444 )", text(home, R.id.barcode_view_public_card_number));
    }

    @Test
    public void wrongPinsShowTheServersMessageAndTheLockSignsOut() throws Exception {
        CardJobs.signIn("captcha.card@example.com");
        // Opens the form directly, with no home screen beneath, so only the form's own flow is
        // tested.
        Intent intent = new Intent(StarbucksApplication.appContext, AddCardTransferBalanceActivity.class);
        AddCardTransferBalanceActivity add = start(AddCardTransferBalanceActivity.class, intent);
        waitFor(() -> view(add, R.id.card_num) != null);
        type(add, R.id.card_num, "6001000099990000");
        click(add, R.id.submit_button);
        waitFor(() -> view(add, R.id.pin_number).getVisibility() == View.VISIBLE);

        // Attempts 1 and 2 type "0001" and "0002", and each gets a "Wrong PIN" dialog. The third
        // attempt, below, gets "Card locked" instead.
        for (int attempt = 1; attempt <= 2; attempt++) {
            type(add, R.id.pin_number, "000" + attempt);
            click(add, R.id.submit_button);
            Intent wrongPin = nextDialog(add);
            assertEquals("Wrong PIN", wrongPin.getStringExtra("dialog_title"));
            tapOk(wrongPin);
        }
        type(add, R.id.pin_number, "0003");
        click(add, R.id.submit_button);
        Intent locked = nextDialog(add);
        assertEquals("Card locked", locked.getStringExtra("dialog_title"));
        tapOk(locked);
        // After the lock the form finishes, and the remembered sign-in is cleared.
        waitFor(add::isFinishing);
        assertFalse(CardDataStore.isRemembered());
    }
}
