/*
 * Checks the app's start, its home screen and its dialogs under Robolectric, with each test
 * starting signed out. @Before starts the stub server and clears the tables. Every activity built
 * through start is kept so closeScreens can destroy it, along with removing the dialog listener.
 * Robolectric launches nothing, so each test reads the intent a screen started and builds the next
 * screen from it; chains such as launcher to home to dialog are walked by hand. frames stands in
 * for a display, so drawer animations and delayed work get to finish.
 */
package com.jaldara.mena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.jaldara.mena.ui.fragments.GiftSignInIntroFragment;
import com.jaldara.mena.ui.fragments.UnsignedPayIntroFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.CardDataStore;
import app.util.EventBus;
import app.util.EventHandler;
import server.StubServer;

/** The start (launcher, deep links), the home screen's drawer, the dialogs and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Controllers of every activity built by start, or added by hand, destroyed in build order by
     * closeScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Each entry is {event code, data}, in the order the listener received them.
     */
    private final List<int[]> dialogEvents = new ArrayList<>();
    private final EventHandler dialogListener = new EventHandler() {
        @Override
        public int eventNotify(int eventCode, Object data) {
            // The data is cast to Integer, since on channel 2 the dialogs post their operation
            // number; any other payload would fail the test right here.
            dialogEvents.add(new int[] {eventCode, (Integer) data});
            return 2;
        }
    };

    @Before
    public void signedOut() throws Exception {
        // The server must be up before any screen asks it for data, such as the launcher's country
        // list.
        StubServer.start();
        AppHelper.clearDatabaseTables();
    }

    /** Screens started here are closed again, so their bus observers don't outlive the test. */
    @After
    public void closeScreens() {
        EventBus.getInstance().getOrCreate(2).removeObserver(dialogListener);
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The main thread runs for a while, drawing a frame every 16 ms as a display would. */
    private static void frames(Activity activity, int milliseconds) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is the decor view's size, but at least 1×1, since createBitmap rejects a zero
        // size. Drawing into it runs the view tree's draw pass, so work driven by drawing
        // advances.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Steps are 16 ms each, and a length that isn't a multiple of 16 rounds up: 1000 gives 63
        // steps, or 1008 ms, and 2000 gives 125.
        for (int elapsed = 0; elapsed < milliseconds; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private HomeActivity startHome(Intent intent) {
        HomeActivity home = start(HomeActivity.class, intent);
        // Two seconds of frames let home's start-up work and first drawing settle before a test
        // reads it.
        frames(home, 2000);
        return home;
    }

    @Test
    public void firstLaunchShowsTheLauncherAndItsOkButtonOpensHomeWithTheDrawerRows() throws Exception {
        LaucherActivity launcher = start(LaucherActivity.class, null);
        // The launcher asks the server for the country list on a thread of its own.
        for (int i = 0; i < 100 && AppPrefs.getUserCountry().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Only the leading name and the comma after it are checked; the rest of the stored value
        // is not.
        assertTrue(AppPrefs.getUserCountry(), AppPrefs.getUserCountry().startsWith("Kuwait,"));
        assertFalse(launcher.isFinishing());

        launcher.findViewById(R.id.ok_button).performClick();

        // The OK button clears the first-launch flag, finishes the launcher and hands over to
        // home.
        assertFalse(AppPrefs.isFirstLaunch());
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = startHome(next);
        assertTrue(home.getCurrentFragment() instanceof UnsignedPayIntroFragment);
        ListView rows = (ListView) home.findViewById(R.id.d_left_drawer);
        String[] names = home.getResources().getStringArray(R.array.options_names);
        // Each name in options_names must appear in the drawer in the same order. Rows are built
        // through the adapter with no recycled view.
        assertEquals(names.length, rows.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.viewOptionItem_nameText)).getText().toString());
        }
    }

    @Test
    public void aDrawerRowOpensItsScreenOnceTheDrawerHasClosed() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View drawerContent = home.findViewById(R.id.drawer_content);
        assertFalse(drawer.isDrawerOpen(drawerContent));

        home.findViewById(R.id.d_menu_icon).performClick();
        // A second of frames lets the opening animation finish before isDrawerOpen is checked.
        frames(home, 1000);
        assertTrue(drawer.isDrawerOpen(drawerContent));
        ListView rows = (ListView) home.findViewById(R.id.d_left_drawer);
        // Row 3 is Gift; signed out it shows the intro with the gift sign-in page.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        // The screen opens only after the drawer has closed, so frames run again before the title
        // and fragment are read.
        frames(home, 1000);

        assertFalse(drawer.isDrawerOpen(drawerContent));
        assertEquals(home.getString(2131624385), title(home));
        Fragment intro = home.getCurrentFragment();
        assertTrue(intro instanceof UnsignedPayIntroFragment);
        boolean giftPage = false;
        // The gift sign-in page is a child of the intro fragment and is found by its type among
        // the intro's children.
        for (Fragment page : intro.getChildFragmentManager().getFragments()) {
            giftPage |= page instanceof GiftSignInIntroFragment;
        }
        assertTrue(giftPage);
    }

    @Test
    public void aDeepLinkWithAnotherHostOpensHomeAtTheMappedScreen() throws Exception {
        // The system resolves the link through the manifest's filters and starts what answers it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mena://inbox")).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity goes by the manifest's intent filters; null would mean no activity
        // answers the link.
        ResolveInfo target = StarbucksApplication.appContext.getPackageManager().resolveActivity(link, 0);
        assertNotNull(target);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The activity that resolved is built from its class name, and the cast expects it to be
        // the launcher.
        LaucherActivity launcher = (LaucherActivity) start(
                Class.forName(target.activityInfo.name).asSubclass(Activity.class), link);

        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher passes the link's host on as the path extra and finishes at once.
        assertEquals("inbox", next.getStringExtra("path"));
        HomeActivity home = startHome(next);
        // Inbox (1) signed out: its title over the sign-in intro, its drawer row checked.
        assertEquals(home.getString(2131624386), title(home));
        assertTrue(home.getCurrentFragment() instanceof UnsignedPayIntroFragment);
        assertEquals(1, ((ListView) home.findViewById(R.id.d_left_drawer)).getCheckedItemPosition());
    }

    @Test
    public void theSignInALinkAsksForIsNotAskedAgainByTheIntroKeptOverARotation() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(StarbucksApplication.appContext, HomeActivity.class)
                        .putExtra("fromCustomUrl", true).putExtra("path", "inbox")).setup();
        started.add(home);
        // With fromCustomUrl and a path, home asks for sign-in once, counted through the
        // application's started intents.
        assertEquals(1, signInsAsked());
        // signInsAsked has drained the queue, so the next count covers only what the recreated
        // home starts.
        home.recreate();
        // the new home's own intro asks once; the one kept from before the rotation asks no more
        assertEquals(1, signInsAsked());
    }

    private static int signInsAsked() {
        // Drains the application shadow's started intents, so each call counts only what was
        // started since the last one. Every intent with dialog_type 1 counts as a sign-in request.
        int asked = 0;
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            asked += next.getIntExtra("dialog_type", 0) == 1 ? 1 : 0;
        }
        return asked;
    }

    private DialogBackgroundActivity showDialog(Activity host, int operation) {
        // The operation given here is the number the dialog's buttons later post on channel 2.
        AppHelper.showDialog(host, "Remove card", "Remove this card from the app?",
                new int[] {R.string.ok, R.string.cancel}, operation, false);
        // The dialog screen is built from the host's next started intent, so nothing else may be
        // queued on the host before this call.
        return start(DialogBackgroundActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static View dialogView(DialogBackgroundActivity activity, int id) {
        // The dialog fragment is found by its "dialog" tag, and views are looked up in its
        // Dialog's window rather than among the activity's views.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog.getDialog().findViewById(id);
    }

    private static View twoButtonRow(DialogBackgroundActivity activity, int id) {
        // The buttons are looked up inside the two-button row, so a view with the same id
        // elsewhere in the dialog is not picked.
        return dialogView(activity, R.id.two_button_row).findViewById(id);
    }

    @Test
    public void aDialogsButtonsPostTheirChannelTwoEventsWithTheDialogsOperation() {
        // The listener is added before home starts, so no dialog event is missed, and closeScreens
        // removes it.
        EventBus.getInstance().getOrCreate(2).addObserver(dialogListener, 2000);
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));

        DialogBackgroundActivity first = showDialog(home, 77);
        assertEquals("Remove card", ((TextView) dialogView(first, R.id.txt_title)).getText().toString());
        assertEquals("Remove this card from the app?", ((TextView) dialogView(first, R.id.txt_msg)).getText().toString());
        twoButtonRow(first, R.id.btnCancel).performClick();
        assertTrue(first.isFinishing());

        DialogBackgroundActivity second = showDialog(home, 78);
        twoButtonRow(second, R.id.btnConfirm).performClick();

        // Events follow the clicks in order: Cancel on operation 77 gave code 1001, then Confirm
        // on 78 gave 1000.
        assertEquals(2, dialogEvents.size());
        assertEquals(1001, dialogEvents.get(0)[0]);
        assertEquals(77, dialogEvents.get(0)[1]);
        assertEquals(1000, dialogEvents.get(1)[0]);
        assertEquals(78, dialogEvents.get(1)[1]);
    }

    @Test
    public void aWebPageLoadsItsUrlUnderItsTitleAndHandsMailAndPhoneLinksOn() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        home.showErrorDialog();
        // showErrorDialog starts the web page screen, which is built from home's next started
        // intent.
        WebViewActivity page = start(WebViewActivity.class, shadowOf(home).getNextStartedActivity());

        assertEquals(home.getString(2131624211),
                ((TextView) page.findViewById(R.id.other_screen_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The expected URL is a string resource read by its raw id; the shadow records the last
        // URL the page asked to load.
        assertEquals(home.getString(2131624098), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client handled the link itself, by starting ACTION_SENDTO with the mailto
        // URI unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        // A tel: link is handed on in the same way, as ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+96522000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void aWebPageIsBuiltAgainWithItsUrlWhenItsScreenIsRecreated() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        home.showErrorDialog();
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        started.add(controller);
        // recreate destroys the screen and builds it again, so the new WebView's recorded load
        // shows the rebuilt screen loaded the URL itself.
        controller.recreate();
        WebView web = (WebView) controller.get().findViewById(R.id.web_view);
        assertEquals(home.getString(2131624098), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMailOrPhoneLinkWithNoAppToTakeItLeavesThePageOpen() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        home.showErrorDialog();
        WebViewActivity page = start(WebViewActivity.class, shadowOf(home).getNextStartedActivity());
        // a tablet with neither a mail app nor a dialer
        shadowOf(page.getApplication()).checkActivities(true);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both links are still claimed, and the page stays open rather than ending on the missing
        // app.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+96522000000"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void anErrorCodeShowsItsMessageInTheToastAndAnUnknownOneAnEmptyToast() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));

        home.showErrorToast(1009);
        // The toast has a custom view, so its text is read from toastText.
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals(home.getString(2131624042), text.getText().toString());
        // An unknown code still shows a toast, whose text comes out empty.
        home.showErrorToast(1004);
        text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void aRefusedPhonePermissionAsksAgainOrSendsToTheAppSettingsAndExitLeaves() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        int[] refused = {PackageManager.PERMISSION_DENIED};

        // Denied with the rationale flag on, the refusal shows the rationale dialog. Its positive
        // button asks for the permission again with request code 0.
        shadowOf(home.getApplication()).denyPermissions(phone[0]);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], true);
        home.onRequestPermissionsResult(0, phone, refused);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_read_phone_state), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);

        // With the rationale flag off, as after the user chose not to be asked again, the dialog
        // offers the app's details page in the system settings.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], false);
        home.onRequestPermissionsResult(0, phone, refused);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_read_phone_state_settings), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent appSettings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // The settings intent names this package through a package: URI.
        assertEquals("package:" + home.getPackageName(), appSettings.getDataString());

        // The flag is still off, so the settings dialog shows again; its negative button finishes
        // home.
        home.onRequestPermissionsResult(0, phone, refused);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aForcedLogoutRelaunchesHomeWithTheTimeoutDialog() {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        // A failed operation of type 43, with a title and a message; the message is what the
        // timeout dialog must show.
        Operation failed = new Operation(43, null);
        failed.setErrorTitle("Error");
        failed.setError("Your session has ended. Please sign in again.");

        // What WebServices posts when the server answers with a session or account error.
        StarbucksApplication.postEvent(1, 19, failed);

        // The event finishes the running home and starts a fresh one, which is built from its
        // queue.
        assertTrue(home.isFinishing());
        HomeActivity relaunched = startHome(shadowOf(home).getNextStartedActivity());
        // The stored session-timeout flag has been cleared by the time the new home has settled.
        // The dialog it then starts carries operation 24 and the failed operation's message.
        assertFalse(AppPrefs.isSessionTimeout());
        Intent timeout = shadowOf(relaunched).getNextStartedActivity();
        assertNotNull(timeout);
        assertEquals(24, timeout.getIntExtra("dialog_operation", -1));
        DialogBackgroundActivity dialog = start(DialogBackgroundActivity.class, timeout);
        assertEquals("Your session has ended. Please sign in again.",
                ((TextView) dialogView(dialog, R.id.txt_msg)).getText().toString());
    }

    @Test
    public void aProgressShownAndDismissedByARequestThreadWithinItsDelayNeverShows() throws Exception {
        HomeActivity home = startHome(new Intent(StarbucksApplication.appContext, HomeActivity.class));
        // Both calls are made back to back from a background thread, and join makes both return
        // before any frame runs.
        Thread request = new Thread(() -> {
            home.showProgress("Loading");
            home.dismissProgress();
        });
        request.start();
        request.join();
        // Two seconds of frames run whatever the two calls posted. No "dialog" fragment may
        // remain, so the dismissal must cancel or close the delayed show.
        frames(home, 2000);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aSignedInScreenResumedInAnotherCountryWithNoStoredTimeStaysOpen() {
        CardDataStore.setSignedIn(true);
        AppPrefs.setCountry("KWT");
        AppPrefs.setTime("");
        // The screen is built with no intent, so only the preferences set above decide whether it
        // stays open.
        LanguageSelectionActivity screen = start(LanguageSelectionActivity.class, null);
        assertFalse(screen.isFinishing());
        // not counted as expired, so the stored time is left as it was
        assertEquals("", AppPrefs.getTime());
    }
}
