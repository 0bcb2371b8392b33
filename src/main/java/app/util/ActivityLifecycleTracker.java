/*
 * Forwards activity lifecycle events from the whole application to handlers supplied by the
 * caller. The constructor keeps the application context and creates a registrar only on API 14 or
 * later. registerCallbacks wraps each ActivityCallbacks in a platform ActivityLifecycleCallbacks
 * adapter, registers it and records it. unregisterCallbacks then removes every adapter recorded so
 * far, so the registrar's set is the state the two calls share. On older platforms the registrar
 * stays null, registration returns false and unregistering does nothing.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {
    private final Application application;

    /**
     * Created only by the tracker's constructor on API 14 or later; it owns every adapter it has
     * registered on the application.
     */
    static class LifecycleRegistrar {
        private final Application application;
        /**
         * Each register call adds a new anonymous adapter, and adapters compare by identity.
         * Passing the same ActivityCallbacks twice therefore leaves two entries, and each event
         * reaches it twice until unregisterAll runs.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet();

        LifecycleRegistrar(Application application) {
            this.application = application;
        }

        /**
         * Version required [14]
         * Registers lifecycle callbacks on the application that forward to the given ActivityCallbacks
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean register(final ActivityCallbacks activityCallbacks) {
            Application.ActivityLifecycleCallbacks lifecycleCallbacks;

            // With no application there is nothing to register on, so false is returned and
            // nothing is recorded.
            if (application == null) {
                return false;
            }

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activityCallbacks.onCreated(activity, savedInstanceState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    activityCallbacks.onStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    activityCallbacks.onResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    activityCallbacks.onPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCallbacks.onStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    activityCallbacks.onSaveInstanceState(activity, outState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    activityCallbacks.onDestroyed(activity);
                }
            };

            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            // Recording the adapter is what lets unregisterAll find it and remove it later.
            callbacks.add(lifecycleCallbacks);

            return true;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void unregisterAll() {
            for(Application.ActivityLifecycleCallbacks callback : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callback);
            }
            // Clearing after removal makes a second unregisterAll a no-op, and register starts
            // again from an empty set.
            callbacks.clear();
        }
    }

    /**
     * Every handler has an empty body, so a subclass overrides only the events it needs.
     */
    public abstract static class ActivityCallbacks {
        public void onCreated(Activity activity, Bundle savedInstanceState) {}
        public void onStarted(Activity activity) {}
        public void onResumed(Activity activity) {}
        public void onPaused(Activity activity) {}
        public void onStopped(Activity activity) {}
        public void onSaveInstanceState(Activity activity, Bundle outState) {}
        public void onDestroyed(Activity activity) {}
    }

    private LifecycleRegistrar registrar;

    public ActivityLifecycleTracker(Context context) {
        // Whatever context is passed is reduced to its application context, so the callbacks
        // observe every activity of the app and not just the caller's.
        application = (Application)context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registrar = new LifecycleRegistrar(application);
        }
    }

    public boolean registerCallbacks(ActivityCallbacks callbacks) {
        // Returns false below API 14, where no registrar exists, without calling register.
        return registrar != null && registrar.register(callbacks);
    }

    public void unregisterCallbacks() {
        if (registrar != null) {
            registrar.unregisterAll();
        }
    }
}
