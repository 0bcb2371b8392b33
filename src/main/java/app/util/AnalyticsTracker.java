/*
 * Wraps the application's app tracker in one process-wide instance. getInstance builds it lazily
 * from a context and rebuilds it when the context's application is a different object from the one
 * held. Each public call fetches the tracker again and sends exactly one hit. All event hits come
 * from one helper that sets category and action and copies every Bundle entry as text.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.StarbucksApplication;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * App-event tracking (screens, named events with optional parameters and value, purchases), handed
 * to the app's Google Analytics tracker: screens as screen views, the rest as events of category
 * "AppEvent" whose action is the event name; parameters go with the hit under their own keys and a
 * value as the event value "&ev".
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private final StarbucksApplication application;

    private AnalyticsTracker(StarbucksApplication application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        instance = new AnalyticsTracker((StarbucksApplication) application);
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        // The check compares by identity, so a different application object replaces the instance.
        // The cast in init throws ClassCastException unless the application is the app's own
        // Application subclass.
        if (instance == null || instance.application != context.getApplicationContext()) {
            init((Application) context.getApplicationContext());
        }
        return instance;
    }

    public void sendScreen(String screenName) {
        Tracker tracker = getTracker();
        // The screen name stays set on the tracker, so later hits sent through that tracker carry
        // it too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        getTracker().send(buildEvent(eventName, parameters).build());
    }

    public void logEvent(String eventName, double value, Bundle parameters) {
        // The value is rounded to a whole number before it is turned into text: 4.5 is sent as "5"
        // and 4.49 as "4".
        getTracker().send(buildEvent(eventName, parameters).set("&ev", String.valueOf(Math.round(value))).build());
    }

    public void trackPurchase(BigDecimal amount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        // The amount passes through double and is then rounded by logEvent, so an amount of 3.750
        // is sent as "4".
        logEvent("fb_mobile_purchase", amount.doubleValue(), parameters);
    }

    private HitBuilders.EventBuilder buildEvent(String eventName, Bundle parameters) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("AppEvent").setAction(eventName);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // String.valueOf turns each value into text, so an int 3 is sent as "3" and a null
                // value as "null".
                builder.set(key, String.valueOf(parameters.get(key)));
            }
        }
        return builder;
    }

    private Tracker getTracker() {
        return application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);
    }
}
