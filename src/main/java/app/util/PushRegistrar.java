/*
 * Stores the three push identifiers in static fields, whether or not push is enabled.
 */
package app.util;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Registers the app for push messages when it starts. The three identifiers of the push service come
 * from the Application class and are kept here; with push enabled the device's FCM token is asked for,
 * and a token made now reaches the app through its token-refresh service, which stores it and sends it
 * to the backend.
 */
public class PushRegistrar {
    private static String applicationKey;
    private static String applicationSecret;
    private static String senderId;

    public static synchronized void register(Context context, String applicationKey, String applicationSecret,
                                             String senderId, boolean pushEnabled) {
        // These fields are written even when pushEnabled is false.
        PushRegistrar.applicationKey = applicationKey;
        PushRegistrar.applicationSecret = applicationSecret;
        PushRegistrar.senderId = senderId;
        if (pushEnabled) {
            // The returned token is not used here. The call asks the instance ID service for a
            // token, creating one when none exists yet.
            FirebaseInstanceId.getInstance().getToken();
        }
    }
}
