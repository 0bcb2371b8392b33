/*
 * Builds push notifications and posts them through the system NotificationManager, held by a
 * lazily created singleton. onPushReceived filters an incoming push by its JSON extra, the
 * signed-in state and the customer id. It then picks a NotificationHandler by feature id, builds
 * the notification with that handler's PendingIntent and posts it under the handler's notification
 * id. cancelAll removes all posted notifications and clears each handler's state.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.google.gson.Gson;
import com.jaldara.mena.response.bean.SbxExtra;

public class NotificationHelper {

    private static NotificationHelper sInstance;
    private NotificationManager notificationManager;

    private NotificationHelper() {
        notificationManager = (NotificationManager) StarbucksApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        return sInstance;
    }

    public void showNotification(int id, NotificationCompat.Builder builder) {
        notificationManager.notify(id, builder.build());
    }

    /**
     * The notification uses a custom RemoteViews layout with the content in its body text, the
     * default notification sound, and auto-cancel on tap. The channel id and name come from string
     * resources.
     */
    public NotificationCompat.Builder buildNotification(int iconResId, String content, String title, PendingIntent contentIntent) {

        RemoteViews remoteViews = new RemoteViews(StarbucksApplication.appContext.getPackageName(), R.layout.notification_badged);
        remoteViews.setTextViewText(R.id.body, content);
        String channelId = StarbucksApplication.appContext.getResources().getString(R.string.notification_center);
        String channelName = StarbucksApplication.appContext.getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(StarbucksApplication.appContext, channelId);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // Notification channels exist only from Android O on, so the channel is registered and set
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        return builder;
    }


    public void onPushReceived(String content, String extra) {
        // A push whose extra is empty is dropped without a notification.
        boolean isMapping = !StringUtil.isEmpty(extra);
        NotificationHandler notificationHandler = null;
        if (!isMapping)
            return;
        if (!CardDataStore.isSignedIn())
            return;
        Gson gson = new Gson();
        SbxExtra sbxExtra = gson.fromJson(extra, SbxExtra.class);
        // A push addressed to a customer other than the stored one is dropped.
        if (CardDataStore.getCustomerId() != Long.valueOf(sbxExtra.getCustomerId()))
            return;

        String featureId = sbxExtra.getFeatureId();
        // A null feature id becomes -1 and so reaches the default handler. For example, "2"
        // selects the second feature's handler, "3" leaves the handler null so nothing is shown,
        // and "7" falls to the default handler.
        switch (featureId != null ? Integer.valueOf(featureId) : -1) {
            case 1:
                notificationHandler = FeatureOneNotificationHandler.getInstance();
                break;
            case 2:
                notificationHandler = FeatureTwoNotificationHandler.getInstance();
                break;
            case 3:
                break;
            default:
                notificationHandler = NotificationHandler.getDefault();
                break;
        }
        if (notificationHandler != null) {
            PendingIntent pendingIntent = notificationHandler.getPendingIntent();
            NotificationCompat.Builder builder = buildNotification(R.drawable.ic_launcher, content, null, pendingIntent);
            showNotification(notificationHandler.getNotificationId(), builder);
        }
    }


    /**
     * Handler state is cleared even when the manager is null.
     */
    public void cancelAll() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        NotificationHandler.getDefault().clear();
        FeatureOneNotificationHandler.getInstance().clear();
        FeatureTwoNotificationHandler.getInstance().clear();
    }
}
