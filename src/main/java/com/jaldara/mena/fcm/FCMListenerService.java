/*
 * Receives FCM data messages and, for a signed-in user, passes the "msg" and "sbxExtra" values to
 * NotificationHelper on a new thread. The whole payload map is logged first. The sign-in check
 * runs on the calling thread. The skip of payloads that have a NotificationData entry, and the
 * null checks on both values, run inside the new thread.
 */
package com.jaldara.mena.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.util.AppLogger;
import app.util.CardDataStore;
import app.util.NotificationHelper;

public class FCMListenerService extends FirebaseMessagingService {
    /**
     * Payload keys read by onMessageReceived; both values must be present for a push to be passed
     * on.
     */
    private final String messageKey = "msg";
    private final String extraKey = "sbxExtra";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            AppLogger.log(Log.INFO, "Notification Data - " + data.toString());
            try {
                final String msg = data.get(messageKey);
                final String extra = data.get(extraKey);
                final String notificationData = data.get("NotificationData");
                // Checked before the thread starts, so a signed-out user causes no thread to be
                // created. The three values are read into final locals so the anonymous thread can
                // capture them.
                if (CardDataStore.isSignedIn()) {
                    /* Handle the push on a new thread */
                    new Thread() {
                        @Override
                        public void run() {
                            if (notificationData == null) { // skip notifications that carry NotificationData
                                if (msg != null && extra != null) {
                                    NotificationHelper.getInstance().onPushReceived(msg, extra);
                                }
                            }
                        }
                    }.start();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }
}
