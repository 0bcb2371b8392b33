/*
 * Tests the signed-in pay screen on HomeActivity, its QR screen, and the signed-out intro. The
 * account chosen decides the balance, and the balance decides whether scan or reload is drawn
 * selected. The QR test decodes the rendered bitmap with ZXing to check what it encodes.
 * closeScreens closes every screen after each test.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.CardJobs.click;
import static com.jaldara.mena.ui.CardJobs.text;
import static com.jaldara.mena.ui.CardJobs.view;
import static com.jaldara.mena.ui.CardJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.jaldara.mena.ui.fragments.HowItWorksFragment;
import com.jaldara.mena.ui.fragments.PaySignInIntroFragment;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppHelper;
import server.StubServer;

/** The pay screen of a signed-in card holder, its QR, the signed-out intro. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @After
    public void closeScreens() {
        CardJobs.closeAll();
    }

    /**
     * Waits for the exact balance text, not only the view, so later assertions never read a screen
     * whose balance is not yet filled.
     */
    private HomeActivity payScreen(String email, String balance) throws Exception {
        CardJobs.signIn(email);
        HomeActivity home = CardJobs.home();
        waitFor(() -> view(home, R.id.barcode_view_public_balance_zone) != null
                && balance.equals(text(home, R.id.barcode_view_public_balance_zone)));
        return home;
    }

    /**
     * Returns the drawable resource id the view's background was inflated from. Tests use it to
     * tell the selected style from the plain one.
     */
    private static int background(HomeActivity home, int id) {
        return shadowOf(view(home, id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void thePayScreenShowsTheServersCardBalanceAndDateWithScanFirst() throws Exception {
        HomeActivity home = payScreen("pay.card@example.com", "KD 8.250");

        assertEquals("My card ( 0101 )", text(home, R.id.barcode_view_public_card_number));
        // Built with the same day/month/year pattern the screen is expected to show, for the
        // current date.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(new Date());
        assertEquals("Balance at " + today, text(home, R.id.barcode_view_public_balance_timestamp_view));
        // With KD 8.250, scan is selected and reload gets the bordered style.
        assertEquals(R.drawable.btn_landing_retangular_left_selected,
                background(home, R.id.dahsboard_select_public_scan_button));
        assertEquals(R.drawable.bg_yellow_border_retangular_button,
                background(home, R.id.dahsboard_select_public_reload_button));
    }

    @Test
    public void belowTheCountrysThresholdReloadComesFirst() throws Exception {
        // With KD 1.500 the styles swap, and reload is selected instead.
        HomeActivity home = payScreen("low.card@example.com", "KD 1.500");

        assertEquals(R.drawable.btn_landing_retangular_left_selected,
                background(home, R.id.dahsboard_select_public_reload_button));
        assertEquals(R.drawable.bg_yellow_border_retangular_button,
                background(home, R.id.dahsboard_select_public_scan_button));
    }

    @Test
    public void scanShowsTheCardsQrWithItsBalanceAndLastDigits() throws Exception {
        HomeActivity home = payScreen("pay.card@example.com", "KD 8.250");
        click(home, R.id.dahsboard_select_public_scan_button);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(QRCodeBackgroundActivity.class.getName(), started.getComponent().getClassName());

        // Builds the QR screen from the intent the scan button started, so it gets the same
        // extras.
        QRCodeBackgroundActivity qr = CardJobs.start(QRCodeBackgroundActivity.class, started);
        waitFor(() -> view(qr, R.id.barcode_image) != null);
        // The QR screen writes the currency as "KWD", while the pay screen writes "KD".
        assertEquals("KWD 8.250", text(qr, R.id.balance_text));
        assertEquals("Card number ending 0101", text(qr, R.id.card_number_text));
        // The QR screen raises window brightness to full (1f).
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0);

        Bitmap code = ((BitmapDrawable) ((ImageView) view(qr, R.id.barcode_image)).getDrawable()).getBitmap();
        // The pixels are copied into an int array in row order, then passed through a luminance
        // source and binarizer to the reader.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The content is the card number, four spaces, the design id and a timestamp, joined with
        // no separators.
        assertEquals("7100000000000101    " + "DC-KW-101" + "2031-12-31T00:00:00", content);

        click(qr, R.id.close_button);
        waitFor(qr::isFinishing);
        // Closing finishes the QR screen with result code 1001.
        assertEquals(1001, shadowOf(qr).getResultCode());

        // The background launcher's event (channel 5, event 3) opens nothing while no QR flag is set.
        StarbucksApplication.postEvent(5, 3, null);
        waitFor(() -> true);
        // The application queue must stay empty after the event.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedOutThePayEntryShowsTheIntroPagesWithSignInAndSignUp() throws Exception {
        // With no sign-in step, the stub server is started here. Clearing the tables leaves no
        // signed-in state, so home shows the intro.
        StubServer.start();
        AppHelper.clearDatabaseTables();
        HomeActivity home = CardJobs.home();
        waitFor(() -> view(home, R.id.pager) != null);
        ViewPager pager = (ViewPager) view(home, R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page is the sign-in intro and the second is how it works.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof PaySignInIntroFragment);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof HowItWorksFragment);
        assertTrue(view(home, R.id.indicator) instanceof CirclePageIndicator);

        click(home, R.id.sign_in_button);
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogBackgroundActivity.class.getName(), signIn.getComponent().getClassName());
        // Sign in opens a dialog activity with dialog_type 1 and data 0. The -1 default shows that
        // data was really set.
        assertEquals(1, signIn.getIntExtra("dialog_type", 0));
        assertEquals(0, signIn.getIntExtra("data", -1));
        click(home, R.id.sign_up_button);
        assertEquals(SignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
