/*
 * Hands out one shared handler for feature 2 pushes, created on first use.
 */
package app.util;

/**
 * Feature 2 pushes: open the card history (fragment 5) with MessageId 2.
 */
public class FeatureTwoNotificationHandler extends NotificationHandler {

    private static FeatureTwoNotificationHandler instance;

    private FeatureTwoNotificationHandler() {
        // The arguments are notification id 2, fragment 5 and MessageId 2, in
        // NotificationHandler's order.
        super(2, 5, 2);
    }

    public static synchronized FeatureTwoNotificationHandler getInstance() {
        if (instance == null) {
            instance = new FeatureTwoNotificationHandler();
        }
        return instance;
    }
}
