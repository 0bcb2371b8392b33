/*
 * Writes a login profile, a customer profile and card values through the DAOs and reads them back.
 * It then reads the raw columns with SQL to show that the values on disk are Encryptor ciphertext.
 * A third test watches Robolectric's close guard to check that the profile reads close their
 * cursors. Each test starts from emptied tables.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.LoginClientResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

/** The local profile and card tables: what is written comes back, and only ciphertext is stored. */
@RunWith(RobolectricTestRunner.class)
public class UserDataDaoTest {

    @Before
    public void emptyTables() {
        AppHelper.clearDatabaseTables();
    }

    @Test
    public void profileAndCardRoundTripEncryptedAtRest() {
        LoginClientResponse user = new LoginClientResponse();
        user.setCustomerId(7);
        user.setEmailAddress("omar@example.com");
        user.setLastName("\u0639\u0645\u0631");
        GetCardDetailClient card = new GetCardDetailClient();
        card.setCardNumber("7777000011112222");
        card.setBalance(3.25f);
        card.setCashBalanceMinimumLimit(5f);
        user.setCardDetails(card);
        UserProfileDao.insertUserProfile(user);
        // The later limit of 25 replaces the 5 that came with the card, as the read below shows.
        LoyaltyCardDao.updateCashBalanceMinimumLimit(25);

        LoginClientResponse stored = UserProfileDao.getUserProfile();
        assertEquals(7, stored.getCustomerId());
        assertEquals("omar@example.com", stored.getEmailAddress());
        assertEquals("\u0639\u0645\u0631", stored.getLastName());
        // A field that was never set reads back as null.
        assertNull(stored.getMiddleName());
        assertEquals("7777000011112222", stored.getCardDetails().getCardNumber());
        assertEquals(3.25f, stored.getCardDetails().getBalance(), 0f);
        assertEquals(25, LoyaltyCardDao.getCashBalanceMinimumLimit());

        Cursor raw = DatabaseHelper.getDatabase().rawQuery("SELECT emailAddress FROM UserProfile", null);
        raw.moveToFirst();
        // The column holds the same text that Encryptor.getInstance().encrypt gives, so decrypting
        // the raw value yields the address.
        assertEquals("omar@example.com", Encryptor.getInstance().decrypt(raw.getString(0)));
        raw.close();
        raw = DatabaseHelper.getDatabase().rawQuery("SELECT cardNumber FROM LoyaltyCard", null);
        raw.moveToFirst();
        // Only the absence of the card number in clear text is checked, not its exact encrypted
        // form.
        assertFalse(raw.getString(0).contains("7777"));
        raw.close();
    }

    @Test
    public void customerProfileIsFoundByTheIdTextItWasStoredWith() {
        GetCustomerAPIResponse profile = new GetCustomerAPIResponse();
        profile.setCustomerId(42);
        profile.setEmailAddress("sara@example.com");
        profile.setSubscriptionForNews("true");
        UserProfileDao.saveCustomerProfile(profile);

        GetCustomerAPIResponse stored = UserProfileDao.getCustomerProfile("42");
        assertEquals("sara@example.com", stored.getEmailAddress());
        assertEquals("true", stored.getSubscriptionForNews());
        // An unset first name on the customer profile reads back as the four-letter text null,
        // unlike the Java null of the login profile's middle name.
        assertEquals("null", stored.getFirstName());
        // The lookup matches the id text exactly, so 042 does not find the profile stored under
        // 42.
        assertNull(UserProfileDao.getCustomerProfile("042"));
    }

    @Test
    public void readingTheProfilesLeavesNoCursorOpen() {
        LoginClientResponse user = new LoginClientResponse();
        user.setCustomerId(7);
        UserProfileDao.insertUserProfile(user);
        // Clears the close-guard reports left by the insert, so that only the two reads are
        // examined.
        ShadowCloseGuard.reset();
        UserProfileDao.getUserProfile();
        UserProfileDao.getCustomerProfile("7");
        // For each leak report, only the innermost app.util frame is checked, and it must not be
        // UserProfileDao. Reports with no app.util frame are ignored.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                if (frame.getClassName().startsWith("app.util.")) {
                    assertNotEquals(UserProfileDao.class.getName(), frame.getClassName());
                    break;
                }
            }
        }
    }
}
