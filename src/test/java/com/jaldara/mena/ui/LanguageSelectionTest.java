/*
 * Each test starts signed out, with English saved and the stub server up. It drives the language
 * chooser and checks what is saved, what is applied now and what waits for the next start. A
 * listener on event bus channel 1 pulls the URL out of each finished request by reflection, so a
 * test can see the locale a fresh launch sends to the server. Activities are opened from the
 * intents Robolectric records, and the chooser's result is handed back to Settings by hand. After
 * each test the listener is removed and every opened activity is closed.
 */
package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.InboxAndLockSteps.closeAll;
import static com.jaldara.mena.ui.InboxAndLockSteps.open;
import static com.jaldara.mena.ui.InboxAndLockSteps.started;
import static com.jaldara.mena.ui.InboxAndLockSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.LocaleHelper;
import server.StubServer;

/** Choosing the language: Settings' language row, the choice, and the next start in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    /**
     * Filled on request threads and read by the test, so every access holds the list's lock.
     */
    private final List<String> requestUrls = new ArrayList<>();
    /** Records the URL WebServices built for each finished request (Operation keeps it package-private). */
    private final EventHandler requests = (code, data) -> {
        // Only events with code 0 are read. Their data must be an Operation, or the field read
        // fails.
        if (code == 0) {
            try {
                // Operation sits in another package, so the field is reached by reflection, and
                // setAccessible lifts the access check.
                Field url = Operation.class.getDeclaredField("inputURL");
                url.setAccessible(true);
                synchronized (requestUrls) {
                    requestUrls.add((String) url.get(data));
                }
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test at once.
                throw new AssertionError(e);
            }
        }
        return 3;
    };

    @Before
    public void startedInEnglishBefore() throws Exception {
        // The stub server up, the tables cleared, first launch marked done and en-US saved, so
        // each test starts from the same state whatever ran before it.
        StubServer.start();
        AppHelper.clearDatabaseTables();
        AppPrefs.setFirstLaunch(false);
        LocaleHelper.setLocale("en-US");
        // Registered after the setup steps, so it records only the test's own requests.
        EventBus.getInstance().getOrCreate(1).addObserver(requests, 1);
    }

    @After
    public void stopListening() {
        EventBus.getInstance().getOrCreate(1).removeObserver(requests);
        closeAll();
    }

    private static String string(int id) {
        // Resolved through the application context, in the locale in force at the time of the
        // call.
        return StarbucksApplication.appContext.getString(id);
    }

    @Test
    public void arabicChosenInSettingsIsSavedShownAndAppliedFromTheNextStartThenChangedBack() {
        // as the drawer's Settings row starts it, signed out
        SettingsActivity settings = open(SettingsActivity.class,
                new Intent(StarbucksApplication.appContext, SettingsActivity.class).putExtra("isSignedIn", false)
                        .putExtra("IS_FROM_CUSTOM_URL", false));
        // The language row starts the chooser. Its intent is taken from the recorded starts and
        // opened.
        settings.findViewById(R.id.rootLanguage).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        LanguageSelectionActivity language = open(LanguageSelectionActivity.class, chooser);
        language.findViewById(R.id.btn_arabic).performClick();

        // The choice is saved at once as ar-KW.
        assertEquals("ar-KW", LocaleHelper.getSavedLocale());
        assertTrue(language.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        // An info dialog with dialog_operation 12 shows the Language_para text.
        Intent info = shadowOf(language).getNextStartedActivity();
        assertEquals(12, info.getIntExtra("dialog_operation", 0));
        assertEquals(string(R.string.Language_para), info.getStringExtra("dialog_msg"));
        // Delivered by hand because Robolectric does not return results itself. Settings then
        // shows the Arabic label.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(string(R.string.language_arabic),
                String.valueOf(((TextView) settings.findViewById(R.id.languageText)).getText()));

        // Emptied so that the first URL recorded belongs to the launch below.
        synchronized (requestUrls) {
            requestUrls.clear();
        }
        // A new launcher stands for the app's next start and applies the saved locale.
        open(LaucherActivity.class, null);
        assertEquals("ar-KW", LocaleHelper.getCurrentLocale());
        waitFor(() -> {
            synchronized (requestUrls) {
                return !requestUrls.isEmpty();
            }
        });
        synchronized (requestUrls) {
            // The first request of that start asks the server with ?locale=ar.
            assertTrue(requestUrls.toString(), requestUrls.get(0).endsWith("?locale=ar"));
        }
        Activity next = open(LanguageSelectionActivity.class, null);
        // An activity opened after that start lays out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, next.getResources().getConfiguration().getLayoutDirection());

        // changed back in this later start: saved for the next one, and said so
        next.findViewById(R.id.btn_english).performClick();
        assertEquals("en-US", LocaleHelper.getSavedLocale());
        // Choosing English saves it and starts the info dialog; started passes over any other
        // starts to find it.
        assertEquals(12, started(DialogBackgroundActivity.class).getIntExtra("dialog_operation", 0));
        // The locale in use stays Arabic until the next start.
        assertEquals("ar-KW", LocaleHelper.getCurrentLocale());
        Activity again = open(LanguageSelectionActivity.class, null);
        // Arabic is the locale in use, so choosing it starts no info dialog, even though English
        // was saved.
        again.findViewById(R.id.btn_arabic).performClick();
        assertNull(started(DialogBackgroundActivity.class));
    }

    @Test
    public void choosingTheLanguageInUseShowsNoInfo() {
        LanguageSelectionActivity language = open(LanguageSelectionActivity.class, null);
        // English is both saved and in use here, so the choice finishes the chooser but starts
        // nothing.
        language.findViewById(R.id.btn_english).performClick();
        assertEquals("en-US", LocaleHelper.getSavedLocale());
        assertTrue(language.isFinishing());
        assertNull(shadowOf(language).getNextStartedActivity());
    }
}
