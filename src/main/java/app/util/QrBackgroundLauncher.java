/*
 * Reacts to bus event 3 by opening QRCodeBackgroundActivity when QR is enabled, a loyalty card
 * exists, the app is in the foreground and the passcode activity is not on top. The single shared
 * instance listens only after register(), which attaches it to bus channel 5 when AppSettings is
 * enabled, and unregister() detaches it. The launch always runs on the main thread: it starts at
 * once when called there and is otherwise posted to the main looper.
 */
package app.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.QRCodeBackgroundActivity;

public class QrBackgroundLauncher implements EventHandler {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static QrBackgroundLauncher instance = null;

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized QrBackgroundLauncher getInstance() {
        if (instance == null) {
            instance = new QrBackgroundLauncher();
        }
        return instance;
    }

    private void startQrActivity() {
        Intent intent = new Intent(StarbucksApplication.appContext, QRCodeBackgroundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //we need this flag since it will be opened from background
        StarbucksApplication.appContext.startActivity(intent);
    }

    /**
     * Starts QRCodeBackgroundActivity on the main thread, posting to it when called from another thread.
     */
    private void launchOnMainThread() {
        Thread current = Thread.currentThread();
        // A thread is the UI thread when it is the thread owning the main Looper.
        boolean isUiThread = current == Looper.getMainLooper().getThread();

        if (isUiThread) {
            startQrActivity();
        }
        else {
            // The Handler is bound to the main looper; post() only queues the runnable, so from a
            // background thread the activity starts later, after this method has returned.
            Handler handler = new Handler(StarbucksApplication.appContext.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    startQrActivity();
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Handles only event 3 (returns 2); any other event returns 3.
     */
    @Override
    public int eventNotify(int eventId, Object param) {
        switch (eventId) {
            case 3:
                // The checks run in order, and the first one that fails returns 2 without
                // launching anything.
                if (!CardDataStore.isQrEnabled()) {
                    return 2;
                }

                if (!LoyaltyCardDao.hasLoyaltyCard()) {
                    return 2;
                }

                if (!AppUtils.isAppInForeground()) {
                    return 2;
                }

                // When the passcode activity is on top, no launch happens, but the event still
                // falls through to return 2.
                if (!AppUtils.isPasscodeActivityOnTop(StarbucksApplication.appContext)) {
                    launchOnMainThread();
                }

                break;

            default:
                return 3;
        }
        return 2;
    }

    public void register() {
        // Observes only when AppSettings reports enabled; unregister does not check this.
        if (AppSettings.getInstance().isEnabled()) {
        EventBus.getInstance().getOrCreate(5).addObserver(this, 1000);
        }
    }

    public void unregister() {
        // Removes the observer from channel 5 whether or not register actually added it.
        EventBus.getInstance().getOrCreate(5).removeObserver(this);
    }
}
