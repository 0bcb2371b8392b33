/*
 * Drives Robolectric activities as a stack kept in static collections that all helpers share, so
 * the calls must follow one order: `startServer` once per class, `reset` before each test and
 * `closeAll` after it. `start` pauses every activity already on the stack and resumes the new one
 * on top. After each click or wait, `resumeTop` resumes the highest activity that is not
 * finishing. `started` and `open` take the activities the app asked for from the shadow
 * application's queue and start them as the system would. `view` and `text` then read what the
 * dialogs and screens show.
 */
package com.jaldara.mena.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.util.AppHelper;

import server.StubServer;

/** Drives the account screens as a user would, against the stub server in this JVM. */
final class Screens {

    private Screens() {
    }

    /** Activities started by a test, destroyed after it so their screens leave the event bus. */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /** Those paused because another activity came on top of them, as Android does. */
    private static final Set<ActivityController<?>> paused = new HashSet<>();
    /**
     * Controllers whose activity `resumeTop` has seen finishing; they are skipped from then on, so
     * they are paused once and never resumed.
     */
    private static final Set<ActivityController<?>> finished = new HashSet<>();

    /**
     * Called once per test class, before any screen is started.
     */
    static void startServer() throws Exception {
        StubServer.start();
    }

    /** Before each test: signed out. */
    static void reset() {
        // Only the app's database tables are cleared here; the static stack is emptied by
        // `closeAll`.
        AppHelper.clearDatabaseTables();
    }

    /** After each test: its screens are destroyed, so none is left listening on the event bus. */
    static void closeAll() {
        // Walks from the top of the stack down, as Android tears activities down. A resumed
        // activity must be paused before it is stopped, so only those not already in `paused` are
        // paused here; finished ones were added there by `resumeTop`.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!paused.contains(started.get(i))) {
                started.get(i).pause();
            }
            // Stop and destroy run for every controller, finished or not, so no screen stays
            // registered on the event bus.
            started.get(i).stop().destroy();
        }
        // The collections are static, so without clearing them the next test would pause and
        // destroy controllers that are already destroyed.
        started.clear();
        paused.clear();
        finished.clear();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // `paused.add` returns false for a controller already paused, so a second `start` never
        // pauses the same activity twice.
        for (ActivityController<?> below : started) {
            if (paused.add(below)) {
                below.pause();
            }
        }
        // `setup` drives the new activity through create, start and resume, so it is the resumed
        // top of the stack. The intent may be null, as `signIn` passes.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // a user takes a moment before the first tap: the screen's delayed start-up work runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    /** As Android when the device turns: the activity saves its state, is destroyed and made again from it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T turn(T activity) {
        // Matches by identity, so the activity must have come from `start`, or this throws.
        // `recreate` replaces the instance, so callers must use the returned activity, not the old
        // reference.
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.recreate();
                // Runs the work posted while the activity was being made again, before the caller
                // looks at it.
                shadowOf(Looper.getMainLooper()).idle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not started: " + activity);
    }

    /** As Android: once the top activity has finished, the one below it is resumed. */
    private static void resumeTop() {
        // Example: with the stack [Home, Settings, dialog] and the dialog finishing, the dialog is
        // marked finished and paused. Settings, which is in `paused`, is resumed, and Home is not
        // touched.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> top = started.get(i);
            if (finished.contains(top)) {
                continue;
            }
            if (top.get().isFinishing()) {
                finished.add(top);
                if (paused.add(top)) {
                    top.pause();
                }
                continue;
            }
            if (paused.remove(top)) {
                top.resume();
            }
            // Stops at the first live activity, so the ones below it stay paused.
            return;
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on threads of their own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 tries with a 20 ms sleep each, about 10 s plus looper time. The sleep
        // lets request threads finish and post their results, which the next `idle` delivers.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An activity that finished while waiting hands over to the one below before the
            // condition is checked.
            resumeTop();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The next activity the app asked for, of the given class (others asked for before it are skipped). */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array lets the lambda hand the intent back, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // `getNextStartedActivity` removes each intent from the queue, so intents for other
            // classes are used up here and later calls never see them. An empty queue returns
            // false, and the next pass tries again.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, since they name no class to compare.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the next activity of the given class that the app asked for, as the system would. */
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // Waits for the intent, then makes it the new top, pausing everything below it.
        return start(type, started(type));
    }

    /** Opens the next dialog the app asks for (DialogBackgroundActivity) and returns its view. */
    static View nextDialog() throws InterruptedException {
        return view(open(DialogBackgroundActivity.class));
    }

    /** The message of the next common dialog (AppHelper.showDialog) the app shows. */
    static String dialogMessage() throws InterruptedException {
        return text(nextDialog(), R.id.txt_msg);
    }

    /** Presses the second button of a two-button common dialog (it reports 1001). */
    static void pressSecondButton(View commonDialog) {
        // The lookup starts at `two_button_row`, so the `btnCancel` pressed is the one in that
        // row.
        click(commonDialog.findViewById(R.id.two_button_row), R.id.btnCancel);
    }

    /** Signs in through the intro's sign-in dialog on a signed-out home screen. */
    static HomeActivity signIn(String email, String password) throws InterruptedException {
        // The home screen is started with a null intent. The method returns right after
        // confirming, without waiting for sign-in; callers wait on `CardDataStore.isSignedIn`.
        HomeActivity home = start(HomeActivity.class, null);
        click(home.getWindow().getDecorView(), R.id.sign_in_button);
        View signIn = nextDialog();
        type(signIn, R.id.email_text_field, email);
        type(signIn, R.id.password_text_field, password);
        click(signIn, R.id.confirm_button);
        return home;
    }

    /** The view of the dialog fragment a DialogBackgroundActivity shows. */
    static View view(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit, so the dialog's view exists. The
        // first `DialogFragment` with a view wins.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no dialog shown by " + activity);
    }

    /**
     * Unlike `view`, this does not idle, returns a fragment even when it has no view yet, and
     * returns null instead of throwing.
     */
    static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        // The field takes focus before its text changes, as when a user taps it and types. The
        // cast throws if the id is not an `EditText`.
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    static void click(View root, int id) {
        // Only main-looper work is run; results from request threads need `waitFor`. `resumeTop`
        // afterwards handles a click that finished the activity.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        resumeTop();
    }

    /** Runs the main thread for a while, drawing a frame every 16 ms as a display would (drawer slides). */
    static void frames(Activity activity, int milliseconds) {
        View root = activity.getWindow().getDecorView();
        // `createBitmap` rejects a zero size, which an activity not yet laid out reports, so each
        // side is at least 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Steps of 16 ms: a request for 1000 ms runs 63 frames (elapsed 0 to 992), so it advances
        // 1008 ms.
        for (int elapsed = 0; elapsed < milliseconds; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Every frame draws the whole window into the same bitmap, so any work done while
            // drawing runs as it does on a display.
            root.draw(new Canvas(frame));
        }
    }

    static String text(View root, int id) {
        // Works for `EditText` fields too, since `EditText` extends `TextView`.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
