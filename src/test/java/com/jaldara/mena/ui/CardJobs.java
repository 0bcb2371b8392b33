/*
 * Runs the app's screens under Robolectric for the card tests. Every activity started here is kept
 * in one static list of controllers. The lifecycle helpers (turn, stopUnder, coverInPart,
 * returnTo) look a screen up there, and closeAll destroys them all; a screen not started through
 * start fails with an AssertionError. waitFor alternates idling the main looper with real sleeps
 * so request threads can post back. view searches fragments, child fragments included, before the
 * window, so text, type and click also reach views inside dialog fragments.
 */
package com.jaldara.mena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppHelper;
import app.util.CardDataStore;
import server.StubServer;

/**
 * Test helper for the card screens' tests: the stub server, a seeded account signed in through the app's own
 * sign-in dialog, and waiting for the request threads while the main looper runs.
 */
final class CardJobs {

    /**
     * The password shared by every account signIn uses. Tests type it again when they need the
     * correct password after a wrong one.
     */
    static final String PASSWORD = "Card2024x";

    /**
     * Static, so it outlives one test. closeAll must run after each test to empty it, or lookups
     * would still see destroyed screens.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private CardJobs() {
    }

    /** Starts the screen as the intent asks (visible and resumed); closeAll ends it. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, post-create, resume and visible, so it is
        // resumed and drawn on return.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen a started intent names: the one the app started last from this activity. */
    static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the app started a different screen. If nothing was started, the intent is
        // null and this line throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : started) {
            // Compares identity, so a screen recreated by turn is found only through its new
            // instance.
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new AssertionError("not started: " + screen);
    }

    /** As Android when the device turns: the screen saves its state, is destroyed and made again from it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T turn(T screen) {
        ActivityController<?> controller = controller(screen).recreate();
        // Idles the looper so that work queued during recreation has run before the new instance
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) controller.get();
    }

    /** As Android under a full-screen screen: the one below is paused, then stopped with its state saved. */
    static void stopUnder(Activity below) {
        // The bundle is thrown away. The call only drives the screen through saving its state, as
        // Android does when it stops a screen.
        controller(below).pause().stop().saveInstanceState(new Bundle());
    }

    /** As Android under a screen that covers it in part: paused, then resumed once that one closes. */
    static void coverInPart(Activity below) {
        controller(below).pause().resume();
    }

    /**
     * As Android once the screens above it have finished: the one below starts again, is given the
     * result of the screen it asked for (if any), and resumes.
     */
    static void returnTo(Activity below, Intent asked, int resultCode) {
        ActivityController<?> controller = controller(below).restart();
        if (asked != null) {
            // Delivered between restart and resume, the order Android uses for a result.
            shadowOf(below).receiveResult(asked, resultCode, null);
        }
        controller.resume();
    }

    /**
     * Ends the screens the test started, so none of them keeps listening on the event bus. Screens
     * stay resumed until then: a paused screen's progress calls wait, re-posting themselves, until
     * another screen resumes (BaseStarBucksActivity), which would keep the test's looper busy.
     */
    static void closeAll() {
        for (ActivityController<?> controller : started) {
            // Destroys the screens in the order they were started. Clearing the list then gives
            // the next test empty lookups.
            controller.destroy();
        }
        started.clear();
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds (request
     * threads post back to it).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms of looper time plus a 50 ms real sleep, so roughly 10
        // seconds of each before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last full idle and check: a condition made true by the final posts still passes, and
        // otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs the seeded account in as a user does: the sign-in dialog, e-mail, password, the button. */
    static void signIn(String email) throws Exception {
        StubServer.start();
        // Wipes the database before each sign-in, so no session or card from an earlier test
        // carries over.
        AppHelper.clearDatabaseTables();
        Intent intent = new Intent(StarbucksApplication.appContext, DialogBackgroundActivity.class);
        // dialog_type 1 opens the sign-in form.
        intent.putExtra("dialog_type", 1);
        Activity dialog = start(DialogBackgroundActivity.class, intent);
        // One second of looper time lets the dialog inflate its fields before text is typed into
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(dialog, com.jaldara.mena.R.id.email_text_field, email);
        type(dialog, com.jaldara.mena.R.id.password_text_field, PASSWORD);
        click(dialog, com.jaldara.mena.R.id.confirm_button);
        // Sign-in counts as done once isRemembered turns true and the dialog finishes. closeAll
        // then drops its controller, so only screens started afterwards are tracked.
        waitFor(CardDataStore::isRemembered);
        waitFor(dialog::isFinishing);
        closeAll();
    }

    /** The home screen, as the launcher starts it. */
    static HomeActivity home() {
        return start(HomeActivity.class, new Intent(StarbucksApplication.appContext, HomeActivity.class));
    }

    /** Opens the dialog screen as started and taps its single button. */
    static void tapOk(Intent dialog) throws InterruptedException {
        Activity shown = start(DialogBackgroundActivity.class, dialog);
        View buttons = view(shown, com.jaldara.mena.R.id.single_button_row);
        // performClick returns false when no listener handled the click, which fails the test.
        assertTrue(buttons.findViewById(com.jaldara.mena.R.id.btnConfirm).performClick());
        waitFor(shown::isFinishing);
    }

    /** The message of the dialog screen (DialogBackgroundActivity type 2) the app started last. */
    static Intent nextDialog(Activity from) throws InterruptedException {
        // The dialog is started only after a request thread answers, so this waits for it rather
        // than reading the record at once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(from).getNextStartedActivity();
        assertEquals(DialogBackgroundActivity.class.getName(), dialog.getComponent().getClassName());
        return dialog;
    }

    /** The view in one of the activity's (dialog) fragments, else elsewhere on its screen. */
    static View view(Activity activity, int id) {
        View view = null;
        if (activity instanceof FragmentActivity) {
            view = view(((FragmentActivity) activity).getSupportFragmentManager(), id);
        }
        // Falls back to the decor view so ids in the activity's own layout are found too. Returns
        // null when neither search finds the id.
        return view != null ? view : activity.getWindow().getDecorView().findViewById(id);
    }

    private static View view(FragmentManager manager, int id) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment with no view adds nothing itself, but its child fragments are still
            // searched as long as it is added.
            View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
            if (view == null && fragment.isAdded()) {
                view = view(fragment.getChildFragmentManager(), id);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // Asserts that a listener handled the click, which performClick reports.
        assertTrue(view(activity, id).performClick());
    }

    static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }
}
