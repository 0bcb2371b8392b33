/*
 * Runs the steps of a sign-in against the shared stores, then a sign-out, and checks each reader:
 * CardDataStore, CountryCache, UserProfileDao and LoyaltyCardDao. The stores are static and shared
 * across tests, so every test starts from clearDatabaseTables. Sign-in also posts an event on
 * channel 3, which a collecting observer records. That observer is removed again before the test
 * ends.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.LoginClientResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and sign-out as AppHelper does them, read through every reader of the user state. */
@RunWith(RobolectricTestRunner.class)
public class CardDataStoreTest {

    /**
     * Collects the data arrays delivered to the test observer, in delivery order.
     */
    private final List<Object[]> posted = new ArrayList<>();

    @Before
    public void signedOut() {
        // Runs before each test so that leftovers from an earlier test cannot make a sign-in check
        // pass.
        AppHelper.clearDatabaseTables();
    }

    /**
     * Builds a login reply with a card attached, so that inserting the reply also gives
     * LoyaltyCardDao a card to report.
     */
    private static LoginClientResponse login(long customerId) {
        LoginClientResponse user = new LoginClientResponse();
        user.setCustomerId(customerId);
        user.setEmailAddress("layla@example.com");
        user.setFirstName("Layla");
        GetCardDetailClient card = new GetCardDetailClient();
        card.setCardNumber("7777000011112222");
        card.setBalance(12.5f);
        user.setCardDetails(card);
        return user;
    }

    @Test
    public void signInAndSignOutChangeWhatEveryReaderSees() {
        assertFalse(CardDataStore.isSignedIn());
        assertFalse(CardDataStore.hasCardData());
        // Records every posted array and returns 2, which lets delivery go on to lower-priority
        // observers.
        EventHandler home = (code, data) -> { posted.add((Object[]) data); return 2; };
        EventBus.getInstance().getOrCreate(3).addObserver(home, 1000);

        // what the sign-in screen does with a login reply
        CardDataStore.setStoredEmail("layla@example.com");
        Country kuwait = new Country();
        kuwait.setCountryCode("KWT");
        kuwait.setCurrencyCode("KWD");
        CountryCache.store(kuwait);
        UserProfileDao.insertUserProfile(login(42));
        // saveSignInState returns true here. The recorded arrays show that it posted true together
        // with its last argument, 3, on channel 3.
        assertTrue(AppHelper.saveSignInState(StarbucksApplication.appContext, true, 42, 3));

        assertArrayEquals(new Object[]{true, 3}, posted.get(0));
        assertTrue(CardDataStore.isSignedIn());
        assertTrue(CardDataStore.isRemembered());
        assertEquals(42, CardDataStore.getCustomerId());
        assertEquals("layla@example.com", CardDataStore.getStoredEmail());
        assertEquals("KWD", CountryCache.getCurrencyCode());
        assertEquals("Layla", UserProfileDao.getUserProfile().getFirstName());
        // The card that came with the login reply was stored along with the profile.
        assertTrue(LoyaltyCardDao.hasLoyaltyCard());

        // sign-out
        AppHelper.clearDatabaseTables();
        // The bus is a process-wide singleton, so the observer must be removed here or it would
        // keep recording in later tests.
        EventBus.getInstance().getOrCreate(3).removeObserver(home);

        assertFalse(CardDataStore.isSignedIn());
        assertFalse(CardDataStore.isRemembered());
        // A signed-out store reports customer id -1, not 0.
        assertEquals(-1, CardDataStore.getCustomerId());
        assertNull(CardDataStore.getStoredEmail());
        assertNull(CountryCache.getCountry());
        assertNull(UserProfileDao.getUserProfile());
        assertFalse(LoyaltyCardDao.hasLoyaltyCard());
        assertFalse(CardDataStore.hasCardData());
    }

    @Test
    public void eachKeyHoldsItsLastValue() {
        CardDataStore.setSessionKey("first");
        CardDataStore.setSessionKey("second");
        CardDataStore.setServerTimestamp(1000L);
        assertEquals("second", CardDataStore.getSessionKey());
        assertEquals(1000L, CardDataStore.getServerTimestamp());
        // A sync time that was never written reads as -1.
        assertEquals(-1L, CardDataStore.getLocalSyncTime());
        // hasCardData turns true with only a session key and a timestamp written, without any
        // profile or card.
        assertTrue(CardDataStore.hasCardData());
    }

    @Test
    public void aSettingWrittenAgainReadsBackItsNewValue() {
        // A write through SettingsDao under UserData/email reaches the same value that
        // getStoredEmail reads, and the second write replaces the first.
        SettingsDao.putSetting("UserData", "email", "old@example.com");
        SettingsDao.putSetting("UserData", "email", "new@example.com");
        assertEquals("new@example.com", CardDataStore.getStoredEmail());
    }

    @Test
    public void passcodeIsKeptInTheFormThePasscodeScreenCompares() {
        CardDataStore.savePasscode("2468");
        CardDataStore.setPasscodeEnabled(true);
        CardDataStore.setSignedIn(true);

        // The expected value is built independently: the passcode bytes are encrypted with the
        // native application key and a null third argument, then read as a String, the form
        // getStoredPasscode returns.
        byte[] entered = Encryptor.encrypt("2468".getBytes(),
                com.jaldara.mena.jni.SecurityImplNative.getInstance().getApplicationKey(), null);
        assertEquals(new String(entered), CardDataStore.getStoredPasscode());
        // With a passcode saved, the passcode switch on and the user signed in, both isSecure and
        // shouldSkipLaunch report true.
        assertTrue(CardDataStore.isSecure());
        assertTrue(CardDataStore.shouldSkipLaunch());
    }
}
