/*
 * Tests push and token handling. Before each test an account is signed in, and a handler on
 * event-bus channel 1 starts collecting every Operation posted with code 0 into finished.
 * finished(type) finds a request there by operation type, returning null until one has arrived, so
 * tests can wait on it. The list is locked on each access, since the handler and the test may run
 * on different threads. After each test the handler is removed and the screens are closed.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.InboxAndLockSteps.closeAll;
import static com.jaldara.mena.ui.InboxAndLockSteps.open;
import static com.jaldara.mena.ui.InboxAndLockSteps.signIn;
import static com.jaldara.mena.ui.InboxAndLockSteps.signOut;
import static com.jaldara.mena.ui.InboxAndLockSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.fcm.FCMListenerService;
import com.jaldara.mena.fcm.InstanceIDListenerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPrefs;
import app.util.CardDataStore;
import app.util.InboxStore;
import app.util.EventBus;
import app.util.EventHandler;

/** Pushes and tokens: an inbox push opens the inbox; a new FCM token goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTokenJobsTest {

    private final List<Operation> finished = new ArrayList<>();
    /**
     * Keeps only code 0, whose data is cast to Operation, and returns 3 for every code.
     */
    private final EventHandler requests = (code, data) -> {
        if (code == 0) {
            synchronized (finished) {
                finished.add((Operation) data);
            }
        }
        return 3;
    };

    @Before
    public void signedIn() throws Exception {
        signIn("sara@example.com", "Mocha2024");
        EventBus.getInstance().getOrCreate(1).addObserver(requests, 1);
    }

    @After
    public void stopListening() {
        EventBus.getInstance().getOrCreate(1).removeObserver(requests);
        closeAll();
    }

    /**
     * Returns the first collected operation of the given type.
     */
    private Operation finished(int operationType) {
        synchronized (finished) {
            for (Operation operation : finished) {
                if (operation.getOperationType() == operationType) {
                    return operation;
                }
            }
        }
        return null;
    }

    @Test
    public void anInboxPushForTheCustomerOpensTheInboxAndSigningOutClearsIt() throws Exception {
        NotificationManager tray = (NotificationManager) StarbucksApplication.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("msg", "A new offer is waiting in your inbox");
        // The push carries this signed-in customer's id, so it is addressed to the current
        // account.
        data.putString("sbxExtra", "{\"customerId\":\"" + CardDataStore.getCustomerId() + "\",\"featureId\":\"1\"}");
        // The service is created directly and given the message, so no push service is involved.
        new FCMListenerService().onMessageReceived(new RemoteMessage(data));
        waitFor(() -> shadowOf(tray).size() == 1);

        // The notification's pending intent holds the intent a tap would start; the inbox screen
        // is opened with it.
        Intent tapped = shadowOf(shadowOf(tray).getNotification(1).contentIntent).getSavedIntent();
        // Cleared so that only requests made after the inbox opens are counted.
        synchronized (finished) {
            finished.clear();
        }
        HomeActivity home = open(HomeActivity.class, tapped);
        assertTrue(home.getCurrentFragment() instanceof MsgInboxListFragment);
        waitFor(() -> finished(45) != null);
        assertEquals(0, finished(45).getErrorCode());
        // Waits until the stored last message id reaches 3 after the inbox request.
        waitFor(() -> InboxStore.getLastMessageId() == 3);

        // Signing out clears the tray and the signed-in state.
        signOut(home);
        waitFor(() -> shadowOf(tray).getAllNotifications().isEmpty());
        assertFalse(CardDataStore.isSignedIn());
    }

    @Test
    public void aNewTokenIsSentToTheServerForTheSignedInAccount() {
        open(HomeActivity.class, null);
        Application application = RuntimeEnvironment.getApplication();
        // Opening home starts a service; its intent is taken and used to build
        // InstanceIDListenerService.
        waitFor(() -> shadowOf(application).peekNextStartedService() != null);
        Intent tokenRefresh = shadowOf(application).getNextStartedService();
        Robolectric.buildService(InstanceIDListenerService.class, tokenRefresh).create().startCommand(0, 1);

        // Operation type 52 must finish with error code 0.
        waitFor(() -> finished(52) != null);
        Operation update = finished(52);
        assertEquals(0, update.getErrorCode());
        assertTrue(AppPrefs.getFcmRegistrationId().length() > 0);
        // The request's string form must contain the stored registration id, so the token sent
        // matches the one saved.
        assertTrue(String.valueOf(update.getRequest()).contains(AppPrefs.getFcmRegistrationId()));
    }
}
