/*
 * Builds a PendingIntent that opens HomeActivity, once per handler, and caches it until clear.
 * Subclasses fix the notification id, fragment and MessageId in their constructors.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Intent;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.HomeActivity;

/**
 * Where a push notification leads: HomeActivity on a given fragment, with the push's feature as
 * MessageId. Each handler posts under its own notification id, so a new push replaces the
 * handler's earlier one.
 */
public class NotificationHandler {

    /**
     * Created on first getDefault call, with notification id 0 and fragment 0.
     */
    private static NotificationHandler defaultHandler;
    private final int notificationId;
    private final int fragmentId;
    private final int messageId;
    /**
     * Built on the first getPendingIntent call and reused after that.
     */
    private PendingIntent pendingIntent;

    protected NotificationHandler(int notificationId, int fragmentId, int messageId) {
        this.notificationId = notificationId;
        this.fragmentId = fragmentId;
        this.messageId = messageId;
    }

    /** Opens the home fragment. */
    public static synchronized NotificationHandler getDefault() {
        if (defaultHandler == null) {
            // A MessageId of -1 means the intent carries no MessageId extra.
            defaultHandler = new NotificationHandler(0, 0, -1);
        }
        return defaultHandler;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public synchronized PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent(StarbucksApplication.appContext, HomeActivity.class);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // brings an existing HomeActivity to the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT_ID", fragmentId);
            if (messageId != -1)
                intent.putExtra("MessageId", messageId);
            // Using the notification id as the request code keeps each handler's PendingIntent
            // apart. FLAG_UPDATE_CURRENT makes a matching existing one take this intent's extras.
            pendingIntent = PendingIntent.getActivity(StarbucksApplication.appContext, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /** Cancels the handler's pending intent, so a notification still shown leads nowhere. */
    public synchronized void clear() {
        if (pendingIntent != null) {
            pendingIntent.cancel();
            // Dropping the cached intent makes the next getPendingIntent build a new one.
            pendingIntent = null;
        }
    }
}
