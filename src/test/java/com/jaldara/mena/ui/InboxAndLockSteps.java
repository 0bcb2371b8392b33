/*
 * Static helpers drive Robolectric activities the way a user would, with taps on keypads, drawer
 * rows and dialog buttons, and move the main looper forward by fixed spans so timed work runs.
 * open records every activity it starts in one static list, and closeAll must run after each test
 * to destroy those activities and empty the list. waitFor reaches work on other threads by polling
 * a condition while idling the looper. signIn and signOut chain these helpers: signIn needs
 * nothing on screen, and signOut needs a HomeActivity that is already open.
 */
package com.jaldara.mena.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.AppHelper;
import app.util.CardDataStore;
import server.StubServer;

/** Steps the passcode, language and inbox tests share: the user's taps and the waits for requests. */
final class InboxAndLockSteps {

    /**
     * Keypad button ids for the screen that sets a code. type matches keys by each view's tag, not
     * by their place in this array, so the order here carries no meaning.
     */
    static final int[] SETTING_KEYS = {R.id.keypad_digit1, R.id.keypad_digit2, R.id.keypad_digit3,
            R.id.keypad_digit4, R.id.keypad_digit5, R.id.keypad_digit6, R.id.keypad_digit7, R.id.keypad_digit8,
            R.id.keypad_digit9, R.id.keypad_digit10};
    /**
     * The same kind of array for the unlock grid. A test passes whichever array belongs to the
     * screen it has open.
     */
    static final int[] UNLOCK_KEYS = {R.id.gridButton1, R.id.gridButton2, R.id.gridButton3, R.id.gridButton4,
            R.id.gridButton5, R.id.gridButton6, R.id.gridButton7, R.id.gridButton8, R.id.gridButton9,
            R.id.gridButton10};

    /**
     * Controllers of every activity that open started, shared by all tests in the JVM. Only
     * closeAll empties it, so a test that skips closeAll leaves its activities live for the next
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private InboxAndLockSteps() {
    }

    /** Presses the keys whose tags are the digits, then lets the screens' 120 ms resets run. */
    static void type(Activity screen, int[] keys, String digits) {
        // For each digit, every key is looked up and its tag compared. "12" gives two clicks, a
        // key whose tag matches no digit is never pressed, and a key whose tag is not a String
        // never matches.
        for (char digit : digits.toCharArray()) {
            for (int key : keys) {
                View view = screen.findViewById(key);
                if (String.valueOf(digit).equals(view.getTag())) {
                    view.performClick();
                }
            }
        }
        // 200 ms of main-looper time covers the 120 ms resets with room to spare, so the next step
        // sees the screen settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets the screen run and draw for a while (the drawer settles while it is drawn). */
    static void frames(Activity screen, int milliseconds) {
        View root = screen.getWindow().getDecorView();
        // The decor view may not be laid out yet, and Bitmap.createBitmap rejects a zero width or
        // height, hence the floor of 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // One pass per 16 ms frame: 1000 ms gives 63 passes (elapsed 0 through 992), so 1008 ms of
        // looper time in all. The same bitmap is drawn over on every pass.
        for (int elapsed = 0; elapsed < milliseconds; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /** Runs the main looper until done holds (requests answer on their own threads), at most 20 s. */
    static void waitFor(BooleanSupplier done) {
        // The deadline uses the wall clock, because the awaited work runs on real threads outside
        // the looper's fake clock.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything posted so far, so callbacks that request threads posted back are
            // delivered before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once 20 s have passed without done holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // Gives the request threads real time to progress before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity started of that class; those started before it are passed over. */
    static Intent started(Class<? extends Activity> screen) {
        Intent next;
        do {
            // Each call takes one start off the application's queue, so starts of other classes
            // are consumed and lost. The result is null when the queue runs out without a match.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    static DialogFragment dialog(DialogBackgroundActivity host) {
        // The fragment the host added under the tag "dialog". It is null while none is attached.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Starts the screen; closeAll destroys it, so no listener of it outlives the test. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when open returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Skips activities that are already destroyed, so each one is taken down at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared so that the next test's closeAll touches only its own activities.
        opened.clear();
    }

    /** Opens the dialog and lets its first 100 ms pass (its keyboard shows) before the user acts. */
    static DialogBackgroundActivity openDialog(Intent intent) {
        DialogBackgroundActivity host = open(DialogBackgroundActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return host;
    }

    static DialogBackgroundActivity openDialog(int type) {
        // Builds the host intent with only the dialog_type extra; signIn passes 1.
        return openDialog(new Intent(StarbucksApplication.appContext, DialogBackgroundActivity.class)
                .putExtra("dialog_type", type));
    }

    /** Signs out from Settings (home's drawer row 4): the second button of its confirmation signs out. */
    static void signOut(HomeActivity home) {
        // Opens the drawer and lets it slide in. The row view passed below is the list's fifth
        // child, which exists only after the drawer has been drawn.
        home.findViewById(R.id.d_menu_icon).performClick();
        frames(home, 1000);
        ListView drawer = home.findViewById(R.id.d_left_drawer);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        frames(home, 1000);
        // Robolectric records the for-result start without running it, so Settings is opened here
        // from the recorded intent.
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        settings.findViewById(R.id.rowLogout).performClick();
        // The logout row starts the confirmation host. started finds that intent among any other
        // starts, and openDialog shows it.
        DialogBackgroundActivity confirm = openDialog(started(DialogBackgroundActivity.class));
        dialog(confirm).getDialog().findViewById(R.id.btnCancel).performClick();
    }

    /** Signs out locally, then in through the sign-in dialog against the stub server. */
    static void signIn(String email, String password) throws Exception {
        // The stub server must be up, and the tables emptied of any earlier account, before the
        // dialog sends its request.
        StubServer.start();
        AppHelper.clearDatabaseTables();
        DialogFragment signIn = dialog(openDialog(1));
        // Both fields and the button sit in the dialog's window, so one root view serves all three
        // lookups.
        View form = signIn.getDialog().findViewById(R.id.email_text_field).getRootView();
        ((EditText) form.findViewById(R.id.email_text_field)).setText(email);
        ((EditText) form.findViewById(R.id.password_text_field)).setText(password);
        form.findViewById(R.id.confirm_button).performClick();
        // Sign-in finishes on another thread. This returns only once the card store reports signed
        // in, or fails after 20 s.
        waitFor(CardDataStore::isSignedIn);
    }
}
