/*
 * Drives the card holder's screens end to end against the stub server. Each test signs a seeded
 * account in through CardJobs, opens the home screen and waits until that account's balance and
 * profile are in place. It then follows the activities the app starts, taking each next screen
 * from the intent the previous one issued, and checks both the views and the stored card data.
 * closeScreens destroys every started screen after each test, so none keeps listening on the event
 * bus.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.CardJobs.click;
import static com.jaldara.mena.ui.CardJobs.nextDialog;
import static com.jaldara.mena.ui.CardJobs.start;
import static com.jaldara.mena.ui.CardJobs.startNext;
import static com.jaldara.mena.ui.CardJobs.tapOk;
import static com.jaldara.mena.ui.CardJobs.text;
import static com.jaldara.mena.ui.CardJobs.type;
import static com.jaldara.mena.ui.CardJobs.view;
import static com.jaldara.mena.ui.CardJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.response.bean.CardTransactionDetailsClient;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.LoyaltyCardDao;
import app.util.TransactionHistoryAdapter;
import app.util.UserProfileDao;

/** The card holder's screens: manage and transfer, history, report lost, the low-balance reminder. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderJobsTest {

    @After
    public void closeScreens() {
        CardJobs.closeAll();
    }

    /**
     * Each e-mail selects a different seeded account, and the balance string is what that
     * account's pay screen must show.
     */
    private static HomeActivity payScreen(String email, String balance) throws Exception {
        CardJobs.signIn(email);
        HomeActivity home = CardJobs.home();
        // Waits for three things together: the balance view exists, it shows the expected text,
        // and the customer's profile is stored under the customer id as a string. Later screens
        // can rely on all three once this returns.
        waitFor(() -> view(home, R.id.barcode_view_public_balance_zone) != null
                && balance.equals(text(home, R.id.barcode_view_public_balance_zone))
                && UserProfileDao.getCustomerProfile(CardDataStore.getCustomerId() + "") != null);
        return home;
    }

    @Test
    public void aBalanceTransferredFromAnotherCardIsOnThePayScreenAndInTheHistory() throws Exception {
        HomeActivity home = payScreen("transfer.card@example.com", "KD 5.000");
        click(home, R.id.dahsboard_select_public_change_button);
        // startNext fails unless the change button started the manage-card dialog screen.
        DialogBackgroundActivity manage = startNext(home, DialogBackgroundActivity.class);
        waitFor(() -> view(manage, R.id.card_balance_textview) != null);
        assertEquals("KD 5.000", text(manage, R.id.card_balance_textview));
        click(manage, R.id.transfer_balance_row);
        // Home is stopped as it would be under the full-screen add-card flow, so later it must
        // come back through returnTo, not by plain resumption.
        CardJobs.stopUnder(home);
        AddCardTransferBalanceActivity add = startNext(manage, AddCardTransferBalanceActivity.class);

        waitFor(() -> view(add, R.id.card_num) != null);
        type(add, R.id.card_num, "6001000077778888");
        click(add, R.id.submit_button);
        // The first submit sends only the card number. The PIN field becomes visible afterwards,
        // and the second submit sends the PIN as well.
        waitFor(() -> view(add, R.id.pin_number).getVisibility() == View.VISIBLE);
        type(add, R.id.pin_number, "2468");
        click(add, R.id.submit_button);
        // Adding the card finishes this screen and starts the transfer screen, whose intent
        // startNext then takes.
        waitFor(() -> add.isFinishing());
        TransferCardActivity transfer = startNext(add, TransferCardActivity.class);
        waitFor(() -> view(transfer, R.id.remote_balance_text1) != null);
        // One side shows this account's card (5.000), the other the card just added (4.500), both
        // with three decimals.
        assertEquals("KWD 5.000", text(transfer, R.id.local_balance_text1));
        assertEquals("KWD 4.500", text(transfer, R.id.remote_balance_text1));

        // Selecting one card shows its check and dims the other card's layout to half opacity.
        // Selecting the other card moves both the check and the dimming.
        click(transfer, R.id.card1_image1);
        assertEquals(View.VISIBLE, view(transfer, R.id.local_card_check1).getVisibility());
        assertEquals(0.5f, view(transfer, R.id.remote_card_layout1).getAlpha(), 0);
        click(transfer, R.id.card2_image1);
        assertEquals(View.VISIBLE, view(transfer, R.id.remote_card_check1).getVisibility());
        assertEquals(View.GONE, view(transfer, R.id.local_card_check1).getVisibility());
        assertEquals(0.5f, view(transfer, R.id.local_card_layout1).getAlpha(), 0);
        click(transfer, R.id.transfer_btn);
        waitFor(transfer::isFinishing);
        // Home restarts and resumes with no result. The checks below expect 5.000 + 4.500 = 9.500,
        // on the home screen and in the stored card.
        CardJobs.returnTo(home, null, 0);

        waitFor(() -> "KD 9.500".equals(text(home, R.id.barcode_view_public_balance_zone)));
        assertEquals(9.5f, LoyaltyCardDao.getLoyaltyCard().getBalance(), 0.0001f);

        // The history fragment, whose list and header views the following waits read.
        home.showFragment(5, null);
        waitFor(() -> view(home, R.id.list_transactions) != null
                && ((ListView) view(home, R.id.list_transactions)).getAdapter().getCount() == 1);
        // The only row is the transfer just made, so the header reads Today.
        assertEquals("Today", text(home, R.id.txt_header_date));
    }

    @Test
    public void theHistoryListsTheCardsTransactionsUnderTheMonthOfTheFirstVisibleRow() throws Exception {
        HomeActivity home = payScreen("history.card@example.com", "KD 6.000");
        home.showFragment(5, null);
        waitFor(() -> view(home, R.id.list_transactions) != null
                && ((ListView) view(home, R.id.list_transactions)).getAdapter().getCount() == 2);
        ListView rows = (ListView) view(home, R.id.list_transactions);
        // The header names the month of row 0, which is the first visible row.
        assertEquals("March", text(home, R.id.txt_header_date));
        assertTrue(text(home, R.id.txt_last_updated).startsWith("Last updated "));
        // Builds row 0 straight from the adapter, so the check does not depend on the ListView
        // having laid out its children.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Purchase", ((android.widget.TextView) first.findViewById(R.id.itemDescription)).getText().toString());
        assertEquals("KWD 1.750", ((android.widget.TextView) first.findViewById(R.id.amount)).getText().toString());
        assertEquals("Card ending in 0104", ((android.widget.TextView) first.findViewById(R.id.moreInfoText)).getText().toString());
    }

    @Test
    public void aRecycledHistoryRowShowsNoDateOrPlaceItsTransactionLacks() {
        // Caches a country with only a currency code and decimals before any rows are built, so
        // the adapter has one to read.
        CountryCache.store(new Gson().fromJson("{currencyCode:'KWD', decimals:3}", Country.class));
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(Robolectric.setupActivity(Activity.class));
        adapter.setTransactions(new Gson().fromJson("[{cardNumber:'7100000000000104', businessDate:'2026-03-14T10:20:00',"
                + " location:'Salmiya'}, {cardNumber:'7100000000000104'}]",
                new TypeToken<ArrayList<CardTransactionDetailsClient>>() {}.getType()));
        // Row 1 is built by recycling row 0's view, which already holds a date and a location.
        // Both texts must be reset to empty because transaction 1 has neither.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.moreInfoSubText)).getText().toString());
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.locationText)).getText().toString());
    }

    @Test
    public void aCardReportedLostWithThePasswordIsRemovedAndConfirmed() throws Exception {
        HomeActivity home = payScreen("lost.card@example.com", "KD 3.000");
        home.showFragment(4, null);
        // Opening fragment 4 must lead to the settings screen; startNext fails on any other class.
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        waitFor(() -> view(settings, R.id.rowReportLostOrStolen) != null
                && view(settings, R.id.rowReportLostOrStolen).getVisibility() == View.VISIBLE);
        click(settings, R.id.rowReportLostOrStolen);
        ReportLostActivity report = startNext(settings, ReportLostActivity.class);
        waitFor(() -> view(report, R.id.tv_report_lost_answer) != null);
        assertEquals("Report the card ending 0105 as lost or stolen.", text(report, R.id.tv_report_lost_answer));
        assertEquals("lost.card@example.com", text(report, R.id.tv_report_lost_answer_email));
        click(report, R.id.rl_report_lost_card);
        DialogBackgroundActivity confirm = startNext(report, DialogBackgroundActivity.class);
        waitFor(() -> view(confirm, R.id.password_edit_field) != null);

        // A wrong password first: the app starts an error dialog screen, and tapping OK must close
        // it before the retry.
        type(confirm, R.id.password_edit_field, "Wrong2024x");
        click(confirm, R.id.continue_button);
        Intent invalid = nextDialog(confirm);
        assertEquals(StarbucksApplication.appContext.getString(R.string.invalid_password_message), invalid.getStringExtra("dialog_msg"));
        tapOk(invalid);

        type(confirm, R.id.password_edit_field, CardJobs.PASSWORD);
        click(confirm, R.id.continue_button);
        // The confirmation is looked for in the application's record of started activities, not
        // the confirm screen's.
        waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
        Intent confirmed = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        assertEquals(17, confirmed.getIntExtra("dialog_type", 0));
        assertEquals("Your card has been reported lost and can no longer be used.",
                confirmed.getStringExtra("DIALOG_TITLE"));
        // The stored card is already gone when the confirmation is checked, both as an object and
        // as the has-card flag.
        assertNull(LoyaltyCardDao.getLoyaltyCard());
        assertFalse(LoyaltyCardDao.hasLoyaltyCard());
        // the device turns while the confirmation shows
        DialogBackgroundActivity shown = CardJobs.turn(start(DialogBackgroundActivity.class, confirmed));
        assertEquals("Your card has been reported lost and can no longer be used.", text(shown, R.id.txtMsg));
    }

    @Test
    public void theLowBalanceReminderIsSetToAnAmountOfTheServersList() throws Exception {
        HomeActivity home = payScreen("reminder.card@example.com", "KD 2.750");
        click(home, R.id.dahsboard_select_public_change_button);
        DialogBackgroundActivity manage = startNext(home, DialogBackgroundActivity.class);
        waitFor(() -> view(manage, R.id.remove_card_row) != null);
        click(manage, R.id.remove_card_row);
        DialogBackgroundActivity reminder = startNext(manage, DialogBackgroundActivity.class);
        // The amount buttons go into the first child of amount_component once the server's list
        // arrives. Waiting for at least one child avoids reading an empty row.
        waitFor(() -> view(reminder, R.id.amount_component) != null
                && ((android.view.ViewGroup) ((android.view.ViewGroup) view(reminder, R.id.amount_component))
                        .getChildAt(0)).getChildCount() > 0);
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup)
                view(reminder, R.id.amount_component)).getChildAt(0);
        assertEquals("KWD 2", ((android.widget.TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("KWD 5", ((android.widget.TextView) buttons.getChildAt(1)).getText().toString());
        // Picking the second amount (KWD 5) must enable submit. After submit, the stored minimum
        // limit becomes 5 before the confirmation dialog is read.
        buttons.getChildAt(1).performClick();
        assertTrue(view(reminder, R.id.btn_submit).isEnabled());
        click(reminder, R.id.btn_submit);
        waitFor(() -> LoyaltyCardDao.getCashBalanceMinimumLimit() == 5);
        Intent done = nextDialog(reminder);
        assertEquals(StarbucksApplication.appContext.getString(R.string.low_balance_alert_set_message), done.getStringExtra("dialog_msg"));
    }

    @Test
    public void aRefreshAfterAFailedLoadShowsTheTransactionsAgain() throws Exception {
        HomeActivity home = payScreen("history.card@example.com", "KD 6.000");
        home.showFragment(5, null);
        waitFor(() -> view(home, R.id.list_transactions) != null
                && ((ListView) view(home, R.id.list_transactions)).getAdapter().getCount() == 2);
        // what WebServices hands on when the history request fails
        Operation failed = new Operation(OperationType.TRASACTION_HISTORY, null);
        failed.setErrorCode(Operation.ERROR_SERVER_ERROR);
        // Delivers a failed history operation on channel 1 as event 0, the same route the
        // listeners in WebServicesTest observe, without any network call.
        StarbucksApplication.postEvent(1, 0, failed);
        waitFor(() -> view(home, R.id.layout_empty).getVisibility() == View.VISIBLE);

        // the error dialog comes and goes (that resume only clears the error), then the user comes back
        for (int i = 0; i < 2; i++) {
            CardJobs.stopUnder(home);
            CardJobs.returnTo(home, null, 0);
        }
        waitFor(() -> ((ListView) view(home, R.id.list_transactions)).getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, view(home, R.id.list_transactions).getVisibility());
        assertEquals(View.GONE, view(home, R.id.layout_empty).getVisibility());
    }
}
