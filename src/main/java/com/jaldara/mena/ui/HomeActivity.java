/*
 * HomeActivity hosts the app's main content area and chooses what to show from a numeric id. The
 * id can come from the launch intent (a custom-URL path, or the FRAGMENT_ID and NEXT_FRAGMENT_ID
 * extras), from a drawer tap, from a back press or from a bus event. showFragment turns that id
 * into a fragment that depends on sign-in and loyalty-card state, or it starts another activity
 * instead. Events from the EventBus channels reach eventNotify, possibly off the main thread, so
 * UI work is posted to mainHandler or sent to ActivityHandler. Results from started activities
 * come back through onActivityResult.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.response.bean.Card;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.stores.services.FindLocationService;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;
import com.jaldara.mena.ui.fragments.GiftFragment;
import com.jaldara.mena.ui.fragments.NoCardFragment;
import com.jaldara.mena.ui.fragments.PayBaseFragment;
import com.jaldara.mena.ui.fragments.StoresFragment;
import com.jaldara.mena.ui.fragments.UnsignedPayIntroFragment;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.CustomHandler;
import app.util.CardDataStore;
import app.util.InboxManager;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import app.util.EventBus;
import app.util.EventHandler;

/**
 * Main screen that swaps fragments by numeric id and reacts to events from EventBus channels.
 * Fragment ids: 0 pay or intro, 1 inbox, 2 stores, 3 gift, 4 settings activity, 5 history, 6
 * gift-sent activity, 7 reload activity.
 */
public class HomeActivity extends BaseActivity implements EventHandler {
    /**
     * Id of the screen last placed by showFragment. It is left unchanged for id 5, for unknown ids
     * and when an activity is started instead of a fragment. It is read by eventNotify case 18 and
     * by updateInboxTitle, so the inbox subtitle is only refreshed while id 1 is shown.
     */
    private int currentFragmentId;
    /**
     * Recreated on every handleIntent, and paired with resume and pause in onResume and onPause.
     * Its activity reference is static, so the newest handler decides which activity gets
     * messages.
     */
    protected ActivityHandler handler;
    /**
     * Created in handleIntent on the thread that runs it, so it stays null until the first intent
     * is handled. onPostCreate and eventNotify cases 5 and 6 rely on it being set by then.
     */
    private Handler mainHandler;
    private boolean fragmentShown;
    /**
     * Static, so it is shared across activity instances. It is set from prefs in onCreate and
     * cleared when the dismissal of dialog 24 arrives as event 1000.
     */
    private static boolean timeoutDialogShown = false;
    /**
     * Last fragment built by showFragment. getCurrentFragment exposes it to callers outside this
     * class.
     */
    private Fragment currentFragment = null;
    private final String className = this.getClass().getSimpleName();
    /**
     * Taken from the launch intent and cleared in onPause and onDestroy. It therefore only changes
     * showFragment decisions made before the next pause.
     */
    private boolean isFromCustomUrl = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Runs before anything reads mainHandler or handler, because handleIntent is where both
        // are created.
        this.handleIntent(intent, false);

        // The flag is written by relaunchWithOperation just before it restarts this activity. It
        // is cleared at once so that a later onCreate does not show the dialog again.
        timeoutDialogShown = AppPrefs.isSessionTimeout();
        if (timeoutDialogShown) {
            AppPrefs.setSessionTimeout(false);
            this.showTimeoutDialog();
        }


        // The messaging token is reset on every create, not only on first launch.
        setUpFcm();

        // The inbox prompt needs both a signed-in user and network access. Otherwise it waits for
        // a MessageId of 1 in a later intent.
        if(isSignedIn() && StarbucksApplication.isNetworkAvailable()) {
            InboxManager.getInstance().prompt();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logDebug(className, "homeActivity on new intent");
        // Channel 13 is removed here because handleIntent adds this observer to it again straight
        // away.
        this.unregisterPasscodeEvent();
        this.handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean notifyIntent){

        // Every intent, including the first from onCreate, registers this activity on the six bus
        // channels before the screen is chosen.
        registerPasscodeEvents();
        Bundle bundle = intent.getExtras();
        // With no extras the home id 0 is shown. A NEXT_FRAGMENT_ID of -100 or any other negative
        // value means "none".
        int fragmentId = 0;
        int nextFragmentId = -100;
        Serializable extras = null;
        int operationType = -1;
        if (bundle != null) {
            isFromCustomUrl = bundle.getBoolean("fromCustomUrl");
            // A custom-URL launch takes its id only from the path. FRAGMENT_ID, NEXT_FRAGMENT_ID,
            // EXTRA_INFO and MessageId are then ignored, so extras stays null.
            if(isFromCustomUrl) {
                customUrlMode = isFromCustomUrl;
                String path = bundle.getString("path");
                fragmentId = pathToFragmentId(path);
                if (this.isDrawerOpen()) {
                    closeDrawer();
                }
            }else {
                fragmentId = bundle.getInt("FRAGMENT_ID", 0);
                nextFragmentId = bundle.getInt("NEXT_FRAGMENT_ID", -100);
                extras = bundle.getSerializable("EXTRA_INFO");
                operationType = bundle.getInt("MessageId", -1);
            }
        }

        mainHandler = new Handler();
        handler = new ActivityHandler(this);

        // NEXT_FRAGMENT_ID wins over FRAGMENT_ID. For example, restartToAccount sends 4, so
        // settings opens whatever FRAGMENT_ID holds.
        if (nextFragmentId >= 0) {
            fragmentId = nextFragmentId;
        }


        // MessageId 1 opens the inbox prompt. Values 2 and above 1000 are only logged, and any
        // other value does nothing here.
        if(operationType == 2) {
            AppLogger.logInfo("Starbucks", "FCM Home History");

        } else if(operationType == 1){
            InboxManager.getInstance().prompt();
        } else if(operationType > 1000){
            AppLogger.logInfo("Starbucks", "FCM Home Other");
        }

        // Without a MessageId (-1) the screen is always shown. With one, it is shown only when
        // CardDataStore.shouldSkipLaunch() is false.
        if(!CardDataStore.shouldSkipLaunch() || operationType == -1) {
            this.unregisterPasscodeEvent();
            this.showFragment(fragmentId, extras);
        }
    }

    /**
     * Matches ignoring case. An unknown path maps to home (0), and a null path throws
     * NullPointerException on the first comparison. For example, "Reload" gives 7.
     */
    private int pathToFragmentId(String path){
        int fragmentId =0;
        if(path.equalsIgnoreCase("home")){
            fragmentId = 0;
        }else if(path.equalsIgnoreCase("reload")){
            fragmentId =7;
        }else if (path.equalsIgnoreCase("stores")){
            fragmentId =2;
        }else if (path.equalsIgnoreCase("gift")){
            fragmentId =3;
        }else if (path.equalsIgnoreCase("inbox")){
            fragmentId =1;
        }else if (path.equalsIgnoreCase("settings")){
            fragmentId =4;
        }else if (path.equalsIgnoreCase("history")){
            fragmentId =5;
        }
        return fragmentId;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on mainHandler, which handleIntent created during onCreate. The flag is set
        // before the delayed close, so this demo opening of the drawer happens once per locale
        // initialisation.
        if (!LocaleHelper.isLocaleInitialized()) {
            this.openDrawer();
            LocaleHelper.setLocaleInitialized(true);
            // Runs only on the first start before the locale flag is set. The drawer is closed
            // 1000 ms after it opens.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawer();
                }
            }, 1000);
        }
    }

    /**
     * We override this event because the user has pressed the back button and
     * we need to do one of two things: close the drawer if the user has it
     * open; otherwise, go back in the fragment stack.
     */
    @Override
    public void onBackPressed() {
        if (this.isDrawerOpen()) {
            this.closeDrawer();
        } else {
            FragmentManager fm = this.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            /*
             * if the request just after signin or setup, should go to home
             * fragment
             */
            try {
                // Only the first fragment in the manager's list is checked. If it is a pay,
                // no-card or intro screen, the default back behaviour runs. An empty list throws
                // here, the exception is swallowed and the code falls through to the reset.
                Fragment fragment = fm.getFragments().get(0);
                if (fragment instanceof PayBaseFragment
                        || fragment instanceof NoCardFragment
                        || fragment instanceof UnsignedPayIntroFragment) {
                    super.onBackPressed();
                    return;
                }
            } catch (Exception e) {
                // ignore exception
            }
            // Pops every back-stack entry one at a time and synchronously. Then the id is reset to
            // 0 and home is rebuilt, so back from any other screen lands on the pay screen.
            for (int i = 0; i < count; i++) {
                fm.popBackStackImmediate();
            }

            currentFragmentId = 0;
            final String title = this.getString(R.string.pay_title);
            this.showTitle(title, "");
            this.setTitle(title);
            this.setDrawerItemChecked(currentFragmentId);
            this.showFragment(currentFragmentId, null);
        }
    }

    /**
     * Builds the screen for an id from 0 to 7. extras must be a Boolean for id 0 and an Integer
     * (address id) for id 2; other ids ignore it, and a value of another type throws
     * ClassCastException. A branch that sets no title performs no fragment transaction. Ids
     * outside 0 to 7 change nothing.
     */
    public void showFragment(final int fragmentId, final Object extras) {
        String title = null;
        String subtitle = null;
        switch (fragmentId) {
            case 0:
                title = this.getString(R.string.pay_title);

                // Signed-out users always get the intro with dialog type 0. Otherwise the loyalty
                // card decides between the no-card and pay screens.
                if(!isSignedIn()){
                    hideToolbarButtons();
                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);
                }else if (!LoyaltyCardDao.hasLoyaltyCard()) {
                    if (extras != null) {
                        // Here the Boolean is passed as the no-card screen's back-navigation flag.
                        // On the pay screen below, the same value is the show-dialog flag.
                        boolean navBackFlag = (Boolean) extras;
                        currentFragment = new NoCardFragment(navBackFlag);
                    } else {
                        currentFragment = new NoCardFragment();
                    }
                } else {
                    if (extras != null) {
                        boolean showDialog = (Boolean) extras;
                        currentFragment = new PayBaseFragment(showDialog);
                        setDrawerItemChecked(0);
                    } else {
                        currentFragment = new PayBaseFragment();
                        setDrawerItemChecked(0);
                    }
                }

                fragmentShown = true;

                break;

            case 1:
                // Signed-out users see the intro, but under the inbox title. Signed-in users also
                // get the unread-count subtitle.
                if (!isSignedIn()) {
                    hideToolbarButtons();

                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);

                    title = this.getString(R.string.inbox_title);
                } else {
                    title = this.getString(R.string.inbox_title);
                    subtitle = buildInboxTitle();
                    currentFragment = new MsgInboxListFragment();
                    setDrawerItemChecked(1);
                }

                break;

            case 2:
                // Stores is open to signed-out users. It is gated only for custom-URL arrivals,
                // which get the intro under the pay title.
                if (isFromCustomUrl && !isSignedIn()) {
                    title = this.getString(R.string.pay_title);
                    hideToolbarButtons();
                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);
                }
                else if (extras != null) {
                    title = this.getString(R.string.stores_title);
                    // A given address id opens stores on that address and skips starting the
                    // location service. Only the plain stores screen starts FindLocationService.
                    Integer addressId = (Integer) extras;
                    currentFragment = new StoresFragment(addressId.intValue());
                } else {
                    title = this.getString(R.string.stores_title);
                    currentFragment = new StoresFragment();
                    startService(new Intent(HomeActivity.this,FindLocationService.class));
                }

                break;

            case 3:
                title = this.getString(R.string.gift_title);
                // The intro gets dialog type 3 here; every other signed-out branch uses 0.
                if (!isSignedIn()) {
                    hideToolbarButtons();

                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(3);
                } else {
                    currentFragment = new GiftFragment();
                }
                break;

            case 4:
                if (isFromCustomUrl && !isSignedIn()) {
                    title = this.getString(R.string.pay_title);
                    hideToolbarButtons();
                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);
                }else {
                    // A null title skips the fragment swap below. The settings result returns as
                    // request code 4, and currentFragmentId keeps its old value.
                    title = null;
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("IS_FROM_CUSTOM_URL",isFromCustomUrl);
                    intent.putExtra("isSignedIn",isSignedIn());
                    this.startActivityForResult(intent, 4);
                }
                break;

            case 5:
                if (!isSignedIn()) {
                    hideToolbarButtons();

                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);
                    title = this.getString(R.string.pay_title);
                } else {
                    // History needs a loyalty card; without one the no-card screen is shown under
                    // the pay title.
                    if (!LoyaltyCardDao.hasLoyaltyCard()) {
                        title = this.getString(R.string.pay_title);
                        currentFragment = new NoCardFragment();
                    }else {
                        title = this.getString(R.string.history_title);
                        currentFragment = new TransactionHistoryFragment();
                        setDrawerItemChecked(0);
                    }
                }


                break;
            case 6:
                // Starts the gift-sent screen in a new task and leaves the current fragment and id
                // unchanged.
                title = null;
                Intent giftSentIntent = new Intent(StarbucksApplication.appContext, GiftSentActivity.class);
                giftSentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(giftSentIntent);
                break;
            case 7:
                if(!isSignedIn()){
                    title = this.getString(R.string.pay_title);
                    hideToolbarButtons();
                    currentFragment = new UnsignedPayIntroFragment(isFromCustomUrl);
                    ((UnsignedPayIntroFragment) currentFragment).setDialogType(0);
                }else{
                    if (!LoyaltyCardDao.hasLoyaltyCard()) {
                        title = this.getString(R.string.pay_title);
                        currentFragment = new NoCardFragment();
                    }else {
                        // The signed-in, card-holding case starts the reload activity. Its result
                        // returns as request code 202 and no fragment swap happens.
                        title = null;
                        Intent reloadIntent = new Intent(this, ReloadActivity.class);
                        if(isFromCustomUrl) {
                            reloadIntent.putExtra("IS_FROM_CUSTOM_URL", isFromCustomUrl);
                        }
                        HomeActivity.this.startActivityForResult(reloadIntent, 202);
                    }
                }
                break;

        }

        // Every branch that sets a title also sets currentFragment in the same call, so a stale
        // fragment is never re-added.
        if (title != null && currentFragment != null) {
            // History is not stored as the current id; the pay drawer item stays checked.
            if(fragmentId==5){
                setDrawerItemChecked(0);
            }
            else{
                currentFragmentId = fragmentId;

                // Custom-URL arrivals without sign-in see the intro for ids 2 and 4, so the pay
                // item is checked instead. For example, path "stores" while signed out gives id 2
                // and checks item 0.
                if (isFromCustomUrl && !isSignedIn()) {
                    if(currentFragmentId==4 || currentFragmentId==2){
                        setDrawerItemChecked(0);
                    }else {
                        setDrawerItemChecked(currentFragmentId);
                    }
                }else {
                    setDrawerItemChecked(currentFragmentId);
                }
                // Id 7 shows the intro or the no-card screen in these two cases, so the pay item
                // is checked, though currentFragmentId stays 7.
                if(currentFragmentId==7 && !isSignedIn()){
                    setDrawerItemChecked(0);
                }else if(currentFragmentId==7 && isSignedIn() && !LoyaltyCardDao.hasLoyaltyCard()){
                    setDrawerItemChecked(0);
                }
            }

            if (subtitle != null) {
                showTitle(title, subtitle);
            } else {
                showTitle(title, "");
            }

            setTitle(title);

            FragmentManager fragmentManager = this
                    .getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Any pending back-stack entry is popped synchronously before the replace, so the new
            // fragment is not layered on an older stacked one.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                AppLogger.logInfo("HomeActivity", "Removed fragment:" + fragmentManager.popBackStackImmediate());
            }
            transaction.replace(R.id.main_content_wrapper, currentFragment);
            // Allowing state loss lets this run from posted runnables after onSaveInstanceState
            // without an IllegalStateException; the change may be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The new instance starts without extras, so its handleIntent shows id 0.
     */
    private void relaunchHome(){
        finish();
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
        startActivity(intent);

    }

    /**
     * Saves the timeout flag and operation in prefs before starting a fresh instance. The new
     * instance's onCreate then shows the timeout dialog. Any exception is only logged.
     */
    private void relaunchWithOperation(Operation result) {
        try {
            finish();
            Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppPrefs.setSessionTimeout(true);
            AppPrefs.setTimeoutMessage(result);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logError(Log.ERROR, "EXCEPTION IN HOMEACTIVITY after activity relaunch" + e);
        }
    }

    /**
     * Reads the timeout_title and timeout_message entries and shows a single OK button. The dialog
     * id 24 comes back through event 1000, which clears timeoutDialogShown. With no stored info
     * nothing is shown.
     */
    private void showTimeoutDialog() {
        HashMap<String, String> dataMap = AppPrefs.getTimeoutInfo();
        if (dataMap != null) {
            int[] buttons = new int[1];
            buttons[0] = R.string.ok_button_caption;
            AppHelper.showDialog(this,
                    dataMap.get("timeout_title"), dataMap
                            .get("timeout_message"), buttons,
                    24, true);
            dataMap.clear();
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // Request 4 is settings. The drawer item is re-checked because the settings tap changed
        // the selection without changing currentFragmentId. A RESULT_OK must carry extras, since
        // they are read without a null check.
        if (requestCode == 4) {
            this.setDrawerItemChecked(currentFragmentId);
            if (resultCode == RESULT_OK) {
                Bundle resultBundle = data.getExtras();
                boolean resultData = resultBundle.getBoolean("RELAUNCH_HOME");
                if(resultData) {
                    relaunchHome();
                }
            }
        } else if (requestCode == 206) {
            // Request 206 comes from startAddCardTransfer; success is passed to the base class as
            // action 1010.
            if (resultCode == RESULT_OK) {
                onAction(1010);
            }
        } else if ((requestCode == 202)) {
            // Request 202 is reload. When RELAUNCH_HOME is set, the activity is replaced by a
            // fresh one with both transitions suppressed.
            if (resultCode == RESULT_OK) {
                Bundle resultBundle = data.getExtras();
                boolean resultData = resultBundle.getBoolean("RELAUNCH_HOME");
                if (resultData) {
                    finish();
                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        } else {
            // Any other request code, such as 9000 from the Play services error dialog, is
            // forwarded to every non-null fragment.
            FragmentManager fragmentManager = this
                    .getSupportFragmentManager();

            if (fragmentManager != null) {
                List<Fragment> fragmentList = fragmentManager.getFragments();

                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode,
                                    data);
                        }
                    }
                }
            }
        }
    }

    private boolean isSignedIn() {
        return CardDataStore.isSignedIn();
    }

    @Override
    protected void onDrawerItemSelected(final AdapterView<?> parent, final View view,
                                 final int position, final long id) {

        // The drawer position is used directly as the fragment id, so the drawer item order must
        // follow the 0 to 7 mapping.
        closeDrawer();

        this.showFragment(position, null);
    }

    public void showBackgroundDialog(){
        Intent intent = new Intent(this, DialogBackgroundActivity.class);
        // Dialog type 4 selects what the background dialog activity shows.
        intent.putExtra("dialog_type", 4);
        startActivity(intent);
    }

    public void startAddCardTransfer() {
        Intent intent = new Intent(HomeActivity.this, AddCardTransferBalanceActivity.class);
        intent.putExtra("AddTransferScr", 1);
        // Request code 206 routes the result to onActivityResult, which triggers action 1010 on
        // success.
        HomeActivity.this.startActivityForResult(intent,
                206);
    }

    public void showErrorDialog() {
        AppHelper.showWebPage(HomeActivity.this,
                R.string.error_page_url, R.string.error_page_title);
    }

    /**
     * Reached from bus event 1 through ActivityHandler message 103. Flag 1 is
     * POP_BACK_STACK_INCLUSIVE with a null name, which schedules the whole back stack to be
     * popped. Ids -1 and 0 both show home with extras true; for example, a card holder then gets
     * PayBaseFragment with its dialog flag set.
     */
    private void onSwitchFragment(int fragmentId) {
        getSupportFragmentManager().popBackStack(null, 1);
        if (fragmentId != -1
                && fragmentId != 0) {
            showFragment(fragmentId, null);
        } else {
            showFragment(0, true);
        }
        // After a switch while signed in, the messaging token is reset again and both the contact
        // check and the location check flags are cleared.
        if (CardDataStore.isSignedIn()) {
            setUpFcm();
            AppPrefs.setCheckContact(false);
            AppPrefs.setCheckLocation(false);
        }
    }

    @Override
    public int eventNotify(int eventId, final Object data) {
        int result = 3;
        switch (eventId) {
            case 0: {
                logOperationType(data);
                break;
            }

            // switch fragment, handled on the UI thread through the handler
            case 1: {
                // Data is an Object array with the target id as an Integer at index 1. It travels
                // as arg1 of message 103.
                Object[] dataMap = (Object[]) data;
                final int fragmentId = (Integer) dataMap[1];
                Message msg = handler.obtainMessage(
                        103, fragmentId, -1);
                handler.sendMessage(msg);
                result = 1;
                break;
            }

            case 5: {
                // The card is saved and home rebuilt inside the same posted runnable.
                // refreshHomeFragment then hops to the UI thread once more through runOnUiThread.
                final NewCardClientResponse response = (NewCardClientResponse) data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onNewCardResponse(response);
                        refreshHomeFragment(true);
                    }
                });
                result = 1;
                break;
            }

            case 6:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHomeFragment(true);
                    }
                });
                result = 1;
                break;
            // force logout
            case 19:
                result = 1;
                // Posts to the application's main looper when called from another thread; this
                // local handler shadows the field.
                final Operation operation = (Operation) data;
                try {
                    if (Thread.currentThread() == Looper.getMainLooper()
                            .getThread()) {
                        relaunchWithOperation(operation);
                    } else {
                        Handler mainHandler = new Handler(
                                StarbucksApplication.appContext.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                relaunchWithOperation(operation);
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLogger.logError(Log.ERROR,
                            "EXCEPTION in HOMEACTIVITY, after receiving EVENT_FORCE_LOGOUT"
                                    + e);
                    // The early return still yields 1, set before the try.
                    return result;
                }
                break;
            case 18:
                // Returns 2; the subtitle is only refreshed while the inbox is the current screen.
                result = 2;
                if (currentFragmentId == 1) {
                    updateInboxTitle();
                }

                break;

            // dialog dismissed
            case 1000:
                result = 2;
                // Data is an Integer dialog id. Only 24, the timeout dialog, returns 1 and clears
                // the flag; any other id returns 2.
                int whichDialog = (Integer) data;
                switch (whichDialog) {
                    case 24:
                        result = 1;
                        timeoutDialogShown = false;
                        break;
                }
                break;
            // passcode matched
            case 16:
                // A matched passcode leaves channel 13 and shows the home screen, whatever id the
                // intent asked for.
                AppLogger.logDebug(className, "homeActivity got match passcode success event");
                this.unregisterPasscodeEvent();
                result = 1;
                this.showFragment(0, null);
                break;
        }

        return result;
    }

    private void unregisterPasscodeEvent() {
        // Only channel 13 is removed; the other five channels are handled by unregisterEvents.
        EventBus.getInstance().getOrCreate(13).removeObserver(this);
        AppLogger.logDebug(className, "homeActivity unregister for passcode event");
    }

    private void updateInboxTitle() {
        // Re-checked here because callers on other threads may arrive after the screen changed.
        if (currentFragmentId != 1) {
            return;
        }

        // showTitle touches views, so off the main thread the update is posted to the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            String title = this.getString(R.string.inbox_title);
            String subtitle = buildInboxTitle();
            this.showTitle(title, subtitle);
        } else {
            Handler mainHandler = new Handler(
                    this.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title = HomeActivity.this
                            .getString(R.string.inbox_title);
                    String subtitle = buildInboxTitle();
                    HomeActivity.this.showTitle(title, subtitle);
                }
            });
        }
    }

    private void setUpFcm() {
        // The instance id is deleted on a worker thread, and a failure is only logged. Then, on
        // the main thread, the stored registration id is cleared and a new token is requested,
        // whose return value is discarded. The call returns before any of this finishes.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String s) {
               onSetupComplete(s);
            }

            protected String deleteInstanceId(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    AppLogger.logWarning ("setUpFcm", "Error in deletion of fcm instance");
                }
                return "";
            }
            protected  void onSetupComplete(String s) {
                AppPrefs.setFcmRegistrationId(null);
                FirebaseInstanceId.getInstance().getToken();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return deleteInstanceId();
            }
        }.execute(null, null, null);
    }

    private void logOperationType(Object data) {
        Operation operation = (Operation) data;
        operation.getOperationType();
    }

    @Override
    public void onAction(int whichAction) {

        super.onAction(whichAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes message handling that onPause paused; the Play services check runs on every
        // resume.
        handler.resume();
        checkGooglePlayServices();
    }

    /**
     * A recoverable error shows the Play services dialog with request code 9000; an unrecoverable
     * one is only logged. Both return false.
     */
    private boolean checkGooglePlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil
                        .getErrorDialog(resultCode, this, 9000)
                        .show();
            } else {
                AppLogger.logDebug("Starbucks", "FCM: This device is not supported. ResultCode:" + resultCode);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here means any later showFragment treats the user as not arriving by
        // custom URL.
        isFromCustomUrl = false;

        handler.pause();
    }


    /**
     * Adds this observer to channels 3, 13, 7, 2, 1 and 10, passing 1000 for the first three and
     * 500 for the rest. It runs on every handleIntent.
     */
    public void registerPasscodeEvents() {
        EventBus.getInstance().getOrCreate(3)
                .addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(13).addObserver(this,
                1000);
        EventBus.getInstance().getOrCreate(7)
                .addObserver(this, 1000);
        EventBus.getInstance().getOrCreate(2)
                .addObserver(this, 500);
        EventBus.getInstance().getOrCreate(1)
                .addObserver(this, 500);
        EventBus.getInstance().getOrCreate(10)
                .addObserver(this, 500);
    }

    /**
     * Removes this observer from channels 3, 7, 2, 1 and 10; channel 13 is left to
     * unregisterPasscodeEvent.
     */
    public void unregisterEvents() {
        EventBus.getInstance().getOrCreate(3).removeObserver(
                this);
        EventBus.getInstance().getOrCreate(7).removeObserver(this);
        EventBus.getInstance().getOrCreate(2).removeObserver(
                this);
        EventBus.getInstance().getOrCreate(1).removeObserver(
                this);
        EventBus.getInstance().getOrCreate(10).removeObserver(
                this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterEvents();
        fragmentShown = false;
        isFromCustomUrl = false;

    }

    /**
     * Handler that processes UI related messages from non UI threads
     */
    static class ActivityHandler extends CustomHandler {
        /**
         * Static, so every ActivityHandler shares one reference. Each constructor call replaces it
         * with the newest activity.
         */
        private static WeakReference<HomeActivity> activityRef;

        public ActivityHandler(HomeActivity activity) {
            ActivityHandler.activityRef = new WeakReference<HomeActivity>(
                    activity);
        }

        @Override
        public void processMessage(final Message msg) {
            HomeActivity activity = null;

            if (ActivityHandler.activityRef != null) {
                activity = ActivityHandler.activityRef.get();
                // Messages that arrive after the activity has been garbage-collected are dropped.
                if (activity == null) {
                    return;
                }
            }
            AppLogger.logInfo(this.getClass().getName(),
                    "CustomHandler.processMessage() what:" + msg.what);
            switch (msg.what) {
                case 100:
                    // Message 100 carries the progress text as a String in obj.
                    String message = (String) msg.obj;
                    activity.showProgress(message);
                    break;

                case 101:
                    final HomeActivity home = activity;
                    // Message 101 hides the loading view after 2000 ms. The runnable holds the
                    // activity strongly for that time.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.logInfo(this.getClass().getName(),
                                    "CustomHandler.processMessage() call to remove loading");
                            home.hideLoading();
                        }
                    }, 2000);

                    break;

                case 102:
                    // Message 102 restarts the activity and opens settings; message 103 switches
                    // to the id in arg1.
                    activity.restartToAccount();
                    break;

                case 103:
                    activity.onSwitchFragment(msg.arg1);
                    break;

                default:
                    break;
            }
        }

    }

    public void requestCardDetails() {
        // Delegates the card request to AppUtils; no result comes back through this method.
        AppUtils.sendCardRequest();
    }

    public void refreshHomeFragment(boolean checkConnection) {
        final boolean isCheckConnection = checkConnection;

        // runOnUiThread runs at once on the UI thread and posts otherwise. Home is rebuilt with
        // the flag boxed as the Boolean extras of id 0.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.showFragment(
                        0,
                        isCheckConnection);
            }
        });

    }

    public void reloadHomeFragment(boolean checkConnection) {
        final boolean isCheckConnection = checkConnection;

        // Same body as refreshHomeFragment: home is rebuilt on the UI thread with the flag as its
        // Boolean extras.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.showFragment(
                        0,
                        isCheckConnection);
            }
        });
    }

    public void restartToAccount() {
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // NEXT_FRAGMENT_ID 4 makes the new instance's handleIntent open settings.
        this.finish();
        Intent intent = new Intent(StarbucksApplication.appContext,
                HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NEXT_FRAGMENT_ID",
                4);
        StarbucksApplication.appContext.startActivity(intent);
    }

    public void onNewCardResponse(NewCardClientResponse response) {
        // Saving the card is delegated; event 5 rebuilds home right after this call.
        AppUtils.saveNewCard(response);
    }

    @Override
    protected void onCardSelected(Card card, int cardCategoryIndex, int cardIndex) {
        // The design id, the 640x442 image URL and both list indices are passed to the gift
        // composer.
        String cardDesignId = card.getCardDesignId();
        String cardUrl = card.getImage640x442();

        Intent intent = new Intent(this, ComposeGiftActivity.class);
        intent.putExtra("card_design_id", cardDesignId);
        intent.putExtra("card_design_url", cardUrl);
        intent.putExtra("cardCategoryIndex", cardCategoryIndex);
        intent.putExtra("cardIndex", cardIndex);
        startActivity(intent);
    }

    private String buildInboxTitle() {
        // An unread count of -1 yields an empty subtitle. If the formatted count equals the "no
        // new messages" text, that text is returned as is. Otherwise the formatted count fills the
        // placeholder of inbox_unread_subtitle.
        long unreadMessages = CardDataStore.getUnreadCount();
        if (unreadMessages == -1) {
            return "";
        }
        String number = InboxManager.getInstance().formatCount(
                unreadMessages);
        if (number.equals(StarbucksApplication.appContext
                .getString(R.string.inbox_no_new_messages))) {
            return number;
        }
        return getString(R.string.inbox_unread_subtitle, number);
    }

    public int getCurrentFragmentId() {
        return currentFragmentId;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        AppLogger.logInfo("HomeActivity", "onRequestPermissionsResult request code=" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        List<Fragment> fragmentList = fragmentManager.getFragments();

         if (fragmentList != null) {
                  for (Fragment fragment : fragmentList) {
                              // Only request code 101 is forwarded, and only to the first
                              // StoresFragment in the list.
                              if ((fragment instanceof StoresFragment) && (requestCode== 101)) {
                                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                                    break;
                                 }
                    }
           }
    }

}
