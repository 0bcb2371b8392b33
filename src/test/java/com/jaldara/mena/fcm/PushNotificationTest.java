/*
 * Checks that a push message is shown only when it names the signed-in customer. Each test starts
 * from a wiped database marked as signed in for customer 42. It hands a message straight to
 * FCMListenerService, then polls the shadow notification manager, because the notification may be
 * posted off the calling thread. A match must post notification id 2, whose content intent opens
 * fragment 5 with MessageId 2; any other customer, or no signed-in customer, must post nothing.
 */
package com.jaldara.mena.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jaldara.mena.StarbucksApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppHelper;
import app.util.CardDataStore;

/** A push is shown only to the signed-in customer it names, and opens that feature's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private NotificationManager manager;

    @Before
    public void signedInAs42() {
        AppHelper.clearDatabaseTables();
        CardDataStore.setSignedIn(true);
        CardDataStore.setCustomerId(42);
        manager = (NotificationManager) StarbucksApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls every 100 ms, up to tries times, and stops early once any notification exists. For
     * example, 50 tries waits at most about 5 seconds and 10 tries about 1 second.
     */
    private int receive(String customerId, int tries) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("msg", "Your card was reloaded");
        // The customer id travels as a string inside a JSON object in the sbxExtra extra, next to
        // featureId 2.
        extras.putString("sbxExtra", "{\"customerId\":\"" + customerId + "\",\"featureId\":\"2\"}");
        new FCMListenerService().onMessageReceived(new RemoteMessage(extras));
        for (int i = 0; i < tries && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(100);
        }
        return shadowOf(manager).size();
    }

    @Test
    public void pushForTheSignedInCustomerOpensItsFeature() throws Exception {
        assertEquals(1, receive("42", 50));

        // The notification is looked up by id 2, the same number as the push's featureId. The
        // intent inside its PendingIntent is read back through Robolectric's shadow.
        Intent opened = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(5, opened.getIntExtra("FRAGMENT_ID", -1));
        assertEquals(2, opened.getIntExtra("MessageId", -1));
    }

    @Test
    public void pushForAnotherCustomerOrWhileSignedOutIsDropped() throws Exception {
        assertEquals(0, receive("43", 10));
        // Wiping the tables ends the signed-in state, so even the matching id 42 must now be
        // dropped.
        AppHelper.clearDatabaseTables();
        assertEquals(0, receive("42", 10));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
