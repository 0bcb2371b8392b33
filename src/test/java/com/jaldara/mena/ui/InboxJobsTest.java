/*
 * Each test signs in to the stub server through the sign-in dialog, then drives the inbox as a
 * user would: the home drawer's Inbox row, the list, a message's detail screen and the links in
 * its page. Setup registers a listener on the event bus before signing in, so events raised during
 * the first sync are recorded. It then waits until both InboxStore and CardDataStore count three
 * unread messages. Detail screens are opened from the intents the list records, because
 * Robolectric does not run those starts itself, and results are handed back with receiveResult.
 * Every test ends by removing the listener and closing all opened activities.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.InboxAndLockSteps.closeAll;
import static com.jaldara.mena.ui.InboxAndLockSteps.frames;
import static com.jaldara.mena.ui.InboxAndLockSteps.open;
import static com.jaldara.mena.ui.InboxAndLockSteps.openDialog;
import static com.jaldara.mena.ui.InboxAndLockSteps.signIn;
import static com.jaldara.mena.ui.InboxAndLockSteps.signOut;
import static com.jaldara.mena.ui.InboxAndLockSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.CardDataStore;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.InboxStore;
import app.util.LoyaltyCardDao;

/** The inbox, from the user's taps through WebServices to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /**
     * Written by the listener, which may run on a request thread, and read by the tests, so every
     * access takes the list's lock.
     */
    private final List<Integer> inboxEvents = new ArrayList<>();
    /**
     * Records every code it is handed on channel 10, whatever the data.
     */
    private final EventHandler inboxListener = (code, data) -> {
        synchronized (inboxEvents) {
            inboxEvents.add(code);
        }
        return 3;
    };

    @Before
    public void signedInWithTheSeededMessages() throws Exception {
        // Registered before signIn, so the codes raised by the sign-in sync are captured.
        EventBus.getInstance().getOrCreate(10).addObserver(inboxListener, 1);
        signIn("layla@example.com", "Coffee123");
        // Three is the seeded message count. The sync is done once the last stored id and the
        // unread count both reach it.
        waitFor(() -> InboxStore.getLastMessageId() == 3 && CardDataStore.getUnreadCount() == 3);
    }

    @After
    public void stopListening() {
        // Removed so this instance's listener does not collect the next test's events from the
        // shared bus.
        EventBus.getInstance().getOrCreate(10).removeObserver(inboxListener);
        closeAll();
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** Home, then the drawer's Inbox row. */
    private static HomeActivity inbox() {
        // Home is started with no intent. Each 1000 ms of frames lets layout, the drawer's slide
        // and the fragment switch finish.
        HomeActivity home = open(HomeActivity.class, null);
        frames(home, 1000);
        home.findViewById(R.id.d_menu_icon).performClick();
        frames(home, 1000);
        ListView drawer = home.findViewById(R.id.d_left_drawer);
        // Position 1 is the Inbox row. The child view is passed so the click carries the real row.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        frames(home, 1000);
        assertTrue(home.getCurrentFragment() instanceof MsgInboxListFragment);
        return home;
    }

    /** Taps the list row and opens the detail screen the list starts for it. */
    private static MsgInboxDetailActivity openRow(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.listview);
        // The list answers the click by starting the detail screen for a result, with request code
        // 1.
        shadowOf(list).performItemClick(position);
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, detail.requestCode);
        // Also takes the next plain start, which is this same detail start, so a test's later
        // reads of that queue see only newer starts.
        shadowOf(home).getNextStartedActivity();
        return open(MsgInboxDetailActivity.class, detail.intent);
    }

    private static String loadedPage(MsgInboxDetailActivity detail, String previous) {
        WebView page = detail.findViewById(R.id.msg_details_web_view);
        // The page loads on another thread. With previous null this waits for the first URL; given
        // the last URL, it waits for the next, different one.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null && !shadowOf(page).getLastLoadedUrl().equals(previous));
        return shadowOf(page).getLastLoadedUrl();
    }

    private static boolean openLink(MsgInboxDetailActivity detail, String url) {
        WebView page = detail.findViewById(R.id.msg_details_web_view);
        // Calls the page's WebViewClient directly, as the WebView does when a link is followed.
        // true means the screen took the link over instead of loading it.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        // try-with-resources closes the stream. The body is read whole and decoded as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signingInSyncsTheAccountsMessagesIntoTheInboxTable() {
        // Codes 11 and 18 must both have been seen during the sign-in sync. The recorded list is
        // the failure message.
        synchronized (inboxEvents) {
            assertTrue(inboxEvents.toString(), inboxEvents.contains(11));
            assertTrue(inboxEvents.toString(), inboxEvents.contains(18));
        }
        // The table holds the three seeded messages, none of them read.
        assertEquals(3, InboxStore.getUnreadCount());
    }

    @Test
    public void signingOutLeavesNoMessagesAndTheNextAccountSyncsAllOfItsOwn() throws Exception {
        HomeActivity home = inbox();
        MsgInboxDetailActivity detail = openRow(home, 0);
        loadedPage(detail, null);
        // Opening row 0 marks it read, so the unread count drops from 3 to 2.
        waitFor(() -> InboxStore.getUnreadCount() == 2);
        detail.onBackPressed();

        signOut(home);
        // Sign-out ends on another thread, hence the wait.
        waitFor(() -> !CardDataStore.isSignedIn());
        // A last message id of 0 shows the inbox table was emptied along with the account.
        assertEquals(0, InboxStore.getLastMessageId());
        signIn("omar@example.com", "Latte2024");
        // the server's three messages, none read on this device by this account
        waitFor(() -> InboxStore.getLastMessageId() == 3 && InboxStore.getUnreadCount() == 3);
    }

    @Test
    public void theDrawersInboxListsTheMessagesNewestFirstWithTheUnreadCount() {
        HomeActivity home = inbox();
        ListView list = home.findViewById(R.id.listview);
        // Idles once more so the adapter's data has arrived before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        // Position 0 holds the newest message. getView with no convertView builds a fresh row.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Low balance", text(newest, R.id.msg_title));
        assertEquals("Reload your card", text(newest, R.id.msg_subhead));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.msg_status).getVisibility());
        // The subtitle is formatted with "3", the unread count left by setup.
        assertEquals(home.getString(2131624376, "3"), text(home.findViewById(R.id.action_bar), R.id.subtitle));
    }

    @Test
    public void aRowReusedForAMessageWithoutArtworkNoLongerShowsTheArtworkItHad() {
        HomeActivity home = inbox();
        ListView list = home.findViewById(R.id.listview);
        // A fresh row for position 0, whose artwork loads in the background.
        View row = list.getAdapter().getView(0, null, list);
        ImageView artwork = row.findViewById(R.id.msg_artwork);
        // the newest message's picture (16 px wide) has loaded
        waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth() == 16);
        // Kept so it can be compared by identity after the rebind.
        Drawable loaded = artwork.getDrawable();

        // Passing the same row as convertView rebinds it for position 1, the message without
        // artwork, as the list does while scrolling.
        list.getAdapter().getView(1, row, list);
        assertEquals("A drink on us", text(row, R.id.msg_title));
        assertNotSame(loaded, artwork.getDrawable());
    }

    @Test
    public void aRowOpensItsPageFromTheServerMarksItReadAndBackReturnsToTheRowLastSeen() throws Exception {
        HomeActivity home = inbox();
        MsgInboxDetailActivity detail = openRow(home, 0);
        // The page's URL is on the stub server, so fetch reads the same HTML the page showed.
        String url = loadedPage(detail, null);
        assertTrue(fetch(url).contains("<h1>Low balance</h1>"));
        // Opening the message marks it read in both stores: 3 becomes 2.
        waitFor(() -> InboxStore.getUnreadCount() == 2 && CardDataStore.getUnreadCount() == 2);
        // Title arguments 1 and 3 mean the first message of three.
        assertEquals(detail.getString(R.string.msg_inbox_delete_msg_count, 1, 3),
                text(detail.findViewById(R.id.action_bar), R.id.other_screen_title));

        // The next icon moves to the second message. loadedPage is given the old URL so that it
        // waits for a different one.
        detail.findViewById(R.id.d_next_icon).performClick();
        assertTrue(fetch(loadedPage(detail, url)).contains("<h1>A drink on us</h1>"));
        waitFor(() -> InboxStore.getUnreadCount() == 1);
        // Arguments 2 and 3: the second message of three.
        assertEquals(detail.getString(R.string.compose_gift_page_indicator, 2, 3),
                text(detail.findViewById(R.id.action_bar), R.id.other_screen_title));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // 1 is the zero-based position of the second message, the one shown last.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("viewed_msg_position", -1));
    }

    @Test
    public void aCouponLinkShowsTheCardsCouponQrOrTellsWhyNot() throws Exception {
        HomeActivity home = inbox();
        MsgInboxDetailActivity coupon = openRow(home, 1);
        loadedPage(coupon, null);
        // Row 1's message carries a coupon. With no loyalty card stored, the redeem link starts a
        // dialog with the no_card_register message.
        assertTrue(openLink(coupon, coupon.getString(R.string.redeem_coupon_url)));
        Intent noCard = shadowOf(coupon).getNextStartedActivity();
        assertEquals(coupon.getString(R.string.no_card_register), noCard.getStringExtra("dialog_msg"));

        // A card stored straight into the database lets the same link go further.
        GetCardDetailClient card = new GetCardDetailClient();
        card.setCardNumber("6001000011112222");
        card.setExpiryDate("2030-06-30T00:00:00");
        LoyaltyCardDao.insertLoyaltyCard(card);
        assertTrue(openLink(coupon, coupon.getString(R.string.redeem_coupon_url)));
        Intent redeem = shadowOf(coupon).getNextStartedActivity();
        // The dialog type is 11 and the coupon code arrives encrypted.
        assertEquals(11, redeem.getIntExtra("dialog_type", 0));
        // Matching a fresh encryption of the same code holds only because encrypt gives the same
        // output for the same input.
        String encryptedCoupon = Encryptor.getInstance().encrypt("CPN-20261215-0002");
        assertEquals(encryptedCoupon, redeem.getStringExtra("redeem_coupon"));

        // The redeem dialog draws its QR code into barcode_image.
        DialogBackgroundActivity shown = openDialog(redeem);
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarises the image and decodes the QR code's text.
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The payload is the card number, four spaces, the expiry date and the encrypted coupon,
        // joined with no other separator.
        assertEquals("6001000011112222    2030-06-30T00:00:00" + encryptedCoupon, payload);

        // Row 2's message has no coupon, so the same link yields the inavlid_coupon message.
        MsgInboxDetailActivity plain = openRow(home, 2);
        loadedPage(plain, null);
        assertTrue(openLink(plain, plain.getString(R.string.redeem_coupon_url)));
        assertEquals(plain.getString(R.string.inavlid_coupon),
                shadowOf(plain).getNextStartedActivity().getStringExtra("dialog_msg"));
    }

    @Test
    public void aReloadLinkClosesTheMessageAndOpensTheReloadScreen() {
        HomeActivity home = inbox();
        MsgInboxDetailActivity detail = openRow(home, 0);
        loadedPage(detail, null);
        // The screen takes over the reload scheme and finishes with a result.
        assertTrue(openLink(detail, "reload://captureFromInboxDetail"));
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver the result by itself. receiveResult hands home the detail's
        // result code and intent, matched to its request by the intent's component.
        shadowOf(home).receiveResult(new Intent(home, MsgInboxDetailActivity.class), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        ShadowActivity.IntentForResult reload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ReloadActivity.class.getName(), reload.intent.getComponent().getClassName());
        // Home answers by starting ReloadActivity for a result with request code 202.
        assertEquals(202, reload.requestCode);
    }
}
