/*
 * Signs a customer in against the stub server by sending the app's own requests through
 * WebServices and storing the replies where the app keeps them, so that screens opened afterwards
 * find a signed-in user. signIn starts the server and wipes the database first; signInWithCard
 * builds on it by creating a zero-amount card and saving it. send waits for a reply on bus channel
 * 1 without running the main looper, while waitFor does run the looper for conditions that depend
 * on screens. Every method is static and blocks the calling test thread.
 */
package com.jaldara.mena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.LoginRequest;
import com.jaldara.mena.request.bean.NewCardClientRequest;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.UserProfileDao;
import server.StubServer;

/**
 * Test set-up for the payment and gift screens: the stub server runs, and a seeded customer is signed in
 * on this device (and for a reload given a free digital card) through the app's own requests (sign in,
 * card create), stored the way the sign-in dialog and the card screens store them.
 */
final class SignedInCustomer {

    private SignedInCustomer() {
    }

    /**
     * Each call drops the earlier customer's tables first, so a second sign-in in one test
     * replaces the first.
     */
    static void signIn(String email, String password) throws Exception {
        StubServer.start();
        AppHelper.clearDatabaseTables();
        CardDataStore.setStoredEmail(email);
        LoginRequest login = new LoginRequest();
        // Both credentials go encrypted in the request, and the plain password travels as the
        // operation's second argument.
        login.setEmailAddress(Encryptor.getInstance().encrypt(email.getBytes()));
        login.setPassword(Encryptor.getInstance().encrypt(password.getBytes()));
        Operation signIn = send(new Operation(2, new Object[] { login, password }));
        // An error code of 0 is the only one accepted; the operation's error text becomes the
        // failure message.
        assertEquals(signIn.getError(), 0, signIn.getErrorCode());
        LoginClientResponse loginInfo = (LoginClientResponse) ResponseUtil.getResponse(signIn);
        CardDataStore.setSavedPassword(password);
        CountryCache.store(loginInfo.getCountryDetails());
        UserProfileDao.insertUserProfile(loginInfo);
        // what AppHelper.saveSignInState stores, without its event to home screens of other tests
        CardDataStore.setSignedIn(true);
        CardDataStore.setCustomerId(loginInfo.getCustomerId());
    }

    /**
     * Returns the created card, so tests can look up its number and balance on the server.
     */
    static NewCardClientResponse signInWithCard(String email, String password) throws Exception {
        signIn(email, password);
        NewCardClientRequest create = new NewCardClientRequest();
        create.setCountryCode(CountryCache.getCountryCode());
        create.setCurrencyCode(CountryCache.getCurrencyCode());
        // This design, payment type 0, an empty payment id and a zero amount formatted by AppUtils
        // make up the card request.
        create.setCardDesignId("DC-KW-101");
        create.setPayWith(0);
        create.setPaymentId("");
        create.setAmount(AppUtils.formatAmount(0f));
        Operation created = send(new Operation(37, new Object[] { create }));
        assertEquals(created.getError(), 0, created.getErrorCode());
        NewCardClientResponse card = (NewCardClientResponse) ResponseUtil.getResponse(created);
        // Stored the way the card screens store a new card, so the reload screen finds it.
        AppUtils.saveNewCard(card);
        return card;
    }

    /** Sends the operation through WebServices and waits for its result on the bus. */
    static Operation send(final Operation operation) throws Exception {
        // Written by a bus thread and read by the test thread, hence the atomic reference.
        final AtomicReference<Operation> done = new AtomicReference<>();
        EventHandler listener = new EventHandler() {
            @Override
            public int eventNotify(int eventType, Object data) {
                // Matched by identity: only this Operation instance counts, not another one of the
                // same type.
                if (data == operation) {
                    done.set(operation);
                }
                return 3;
            }
        };
        EventBus.getInstance().getOrCreate(1).addObserver(listener, 5000);
        try {
            WebServices.getInstance().sendRequest(operation);
            // the result comes on the request thread: no need to run the main looper, which may
            // hold a paused screen's progress call re-posting itself until a screen resumes
            for (int i = 0; i < 400 && done.get() == null; i++) {
                Thread.sleep(50);
            }
            // 400 rounds of 50 ms give the reply 20 s before the test fails.
            assertTrue("timed out", done.get() != null);
        } finally {
            // Removed even on failure, so the listener never outlives this call.
            EventBus.getInstance().getOrCreate(1).removeObserver(listener);
        }
        return operation;
    }

    /** Runs the main looper and waits (for the request threads) until the condition holds, at most 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms give up to 20 s; the looper is idled before each check, so work the
        // request threads posted counts.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the loop, so a condition that became true during the final sleep
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
