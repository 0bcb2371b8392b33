/*
 * Hands out one shared handler for feature 1 pushes, created on first use.
 */
package app.util;

/**
 * Feature 1 pushes: open the inbox (fragment 1), where HomeActivity prompts for MessageId 1.
 */
public class FeatureOneNotificationHandler extends NotificationHandler {

    private static FeatureOneNotificationHandler instance;

    private FeatureOneNotificationHandler() {
        // The arguments are notification id 1, fragment 1 and MessageId 1, in
        // NotificationHandler's order.
        super(1, 1, 1);
    }

    public static synchronized FeatureOneNotificationHandler getInstance() {
        if (instance == null) {
            instance = new FeatureOneNotificationHandler();
        }
        return instance;
    }
}
