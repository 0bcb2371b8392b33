/*
 * Base for the app's activities, tying lifecycle callbacks to shared preferences and to a progress
 * dialog shared across screens. onStop records, 5 ms later, whether the app went to the background
 * or the screen turned off. The next onResume reads that flag to decide on the passcode screen,
 * and onPause clears it. onResume also stores its fragment manager in a static field and clears
 * dismissPending. Every progress show or dismiss then runs on the main thread against that
 * manager, re-posting itself while dismissPending is set. Session times are kept in AppPrefs as
 * "yyyy-MM-dd HH:mm:ss" strings, and the permission result handler records grants and opens
 * rationale or settings dialogs.
 */
package com.jaldara.mena.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.Card;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.CardDataStore;
import app.util.CountryCache;
import app.util.Encryptor;
import app.util.LocaleHelper;
import app.util.PermissionUtil;

/**
 * A base activity class to display common features. 
 *
 */

public class BaseStarBucksActivity extends AppCompatActivity{



    /**
     * The dialog from the latest show. Each show builds a new fragment and replaces this
     * reference, so a dismiss only reaches the last one built; before any show it is null and a
     * dismiss does nothing.
     */
    private ProgressDialogFragment progressDialog;
    /** Holds the delayed shows that showProgress posts from other threads, so a dismiss can drop them. */
    private final Handler delayedShows = new Handler(Looper.getMainLooper());
    /**
     * Static, so every activity of this class shares it. Each onResume stores its own manager, and
     * progress dialogs go to whichever activity resumed last.
     */
    public static FragmentManager resumedFragmentManager = null;
    /**
     * Static gate for the progress methods: onResume sets it false. While it is true,
     * showProgressOnMain and dismissProgressOnMain re-post themselves to the main looper instead
     * of touching the dialog.
     */
    public static boolean dismissPending;


    /**
     * Kept in a field so onCreate and onNewIntent can dismiss a rationale dialog that is still on
     * screen.
     */
    private AlertDialog permissionRationaleDialog;
    private AlertDialog permissionSettingsDialog;
    /**
     * Set true when the settings dialog's OK button opens the app settings.
     */
    private boolean returnedFromSettings = false;

    /**
     * Held for the delayed check in onStop, which runs inside an anonymous Runnable.
     */
    private Context activityContext;
    public boolean isPaused = false;



    // *********************************************************************************************
    // LIFECYCLE METHODS
    // *********************************************************************************************


    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activityContext = this;


        // The saved language is applied only after the first launch; on the first one the
        // resources keep the device configuration.
        if(AppPrefs.isFirstLaunch() == false){
            setLocale();

        }

        // When isPaused is set and the rationale dialog is still showing, it is dismissed and the
        // flag cleared; onNewIntent repeats this for an activity brought back with a new intent.
        if (isPaused && permissionRationaleDialog != null && permissionRationaleDialog.isShowing()) {
            isPaused = false;
            permissionRationaleDialog.dismiss();
        }

    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (isPaused && permissionRationaleDialog != null && permissionRationaleDialog.isShowing()) {
            isPaused = false;
            permissionRationaleDialog.dismiss();
        }
    }

    protected void setLocale(){

        Locale locale;

        // Only two locales are used: Arabic with Kuwait, or English with United States in every
        // other case. Both the JVM default, which formatters built without a locale use, and the
        // resources' configuration change, so strings loaded afterwards come from the matching
        // resource set.
        if(AppHelper.isArabicLocale()){
            locale = new Locale("ar", "KW");
        }else{
            locale = new Locale("en", "US");
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, null);

    }

	@Override
	public void onResume() {
		super.onResume();

        // The paused flag is set in onStop after the app goes to the background or the screen
        // turns off. If it is set, the passcode screen is not already on top, and the user is
        // signed in with a passcode set, PasscodeConfirmationActivity is started before the user
        // continues.
        if (AppPrefs.isAppPaused() && !AppUtils.isPasscodeActivityOnTop(this)) {

            if (CardDataStore.isSignedIn()) {

                if (CardDataStore.isSecure()) {

                    Intent intent = new Intent(this, PasscodeConfirmationActivity.class);
                    startActivity(intent);
                }
            }
		}

		// Cleared before the manager is stored, so progress calls re-posted during the pause can
		// now run against this activity.
		dismissPending = false;	 
		resumedFragmentManager = getSupportFragmentManager();
		
		if(CardDataStore.isSignedIn()){
		
		String strCountryCodeFromLocale = CountryCache.lookupCountry(LocaleHelper.getLocaleCountry());
		         
		
		// Runs only when both the looked-up and the stored country are non-empty. A different
		// country calls isSessionExpired, which itself moves the stored time to now once the
		// timeout has passed. The same country refreshes the stored time to now on every resume.
		if (strCountryCodeFromLocale != null && AppPrefs.getCountry().length() > 0 && strCountryCodeFromLocale.length()>0) {

           
            if (!AppPrefs.getCountry().equalsIgnoreCase(strCountryCodeFromLocale)) {   
            	if(isSessionExpired()){
            	runOnUiThread(new Runnable() {
           		
           		@Override
           		public void run() { 
           		}
           		
           		});
            	
            	}
            	}
            else
            	AppPrefs.setTime(getCurrentDateTime());
            
  
        
        }
		 }

	}
	
	@Override
    public void onPause() 
	{
        super.onPause();
        // Dismisses the dialog shown; a show still waiting out its delay is kept for the resume.
        dismissProgressOnMain();
        BaseActivity.dismissPending  = true;
        // Clearing the flag here means the passcode check in onResume fires once per trip to the
        // background, until onStop sets it again.
        if(AppPrefs.isAppPaused()){
            AppPrefs.setAppPaused(false);
        }
    }
	
	// *********************************************************************************************
    // PROGRESS METHODS
    // *********************************************************************************************
    
    public void showProgress(final String message) {
        // On the main thread the dialog shows at once. From any other thread it is posted to the
        // main looper and shows 1500 ms later, unless dismissProgress comes first.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressOnMain(message);
        } else {
            // Posted on delayedShows, the one handler that dismissProgress clears, rather than on
            // a fresh Handler.
            delayedShows.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressOnMain(message);
                }
            }, 1500); 
        }
    }

    /**
     * From a background thread the dismiss is posted without delay, unlike showProgress. A show
     * still waiting out its delay is dropped.
     */
    public void dismissProgress() {
        // Clears every pending runnable on delayedShows; only showProgress posts there, so only
        // delayed shows are lost.
        delayedShows.removeCallbacksAndMessages(null);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dismissProgressOnMain();
        } else {
            final Handler handler = new Handler(this.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressOnMain();
                }
            });
        }
    }
    
    private void showProgressOnMain(final String message) {
        // Example: a show arriving while dismissPending is true goes round the main queue, one
        // post per pass, until onResume sets the flag false; it is then shown on that activity's
        // manager.
        if (!dismissPending) {
            progressDialog = ProgressDialogFragment.newInstance(false, false, message, R.style.ProgressDialog);
            // If no activity has resumed yet, the new dialog is kept in progressDialog but never
            // shown.
            if(resumedFragmentManager != null)
            progressDialog.show(resumedFragmentManager, "dialog");
        } else {
            Handler handler = new Handler(this.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressOnMain(message);
                }
            });
        }
    }
    
    private void dismissProgressOnMain() {
        if (!dismissPending) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            Handler handler = new Handler(this.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressOnMain();
                }
            });
        }
    }
    
    // The screens also call the two progress methods under these names.
    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Forgets the fragment manager kept in resumedFragmentManager by an earlier activity; the next
     * onResume stores its own.
     */
    protected void clearStoredSession() {
        resumedFragmentManager = null;
    }

    // *********************************************************************************************
    // MESSAGE METHODS
    // *********************************************************************************************
    public void showErrorToast(int errorcode) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) findViewById(R.id.toastt));

        TextView tv = (TextView) layout.findViewById(R.id.toastText);
        String string = "";
        // Codes 1002, 1003 and 1006 to 1011 map to string resources. Any other code, such as 1004,
        // leaves the text empty, and the toast is still shown.
        switch (errorcode){
            case 1002:
                string =  getResources().getString(R.string.toast_payment_failed);
                break;
            case 1003:
                string = getResources().getString(R.string.toast_payment_cancelled);
                break;
            case 1006:
                string = getResources().getString(R.string.toast_server_error);
                break;
            case 1007:
                string = getResources().getString(R.string.toast_bad_request);
                break;
            case 1008:
                string = getResources().getString(R.string.toast_invalid_email);
                break;
            case 1009:
                string = getResources().getString(R.string.toast_card_added);
                break;
            case 1010:
                string = getResources().getString(R.string.toast_balance_transferred);
                break;
            case 1011:
                string = getResources().getString(R.string.toast_balance_updated);
                break;
            default:
                break;
        }
        tv.setText(string);

        Toast toast = new Toast(getApplicationContext());
        // Centred at the bottom and raised by 100 pixels from the bottom edge, shown for the long
        // duration.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void showError(int errorcode) {
        // Same as showErrorToast.
        showErrorToast(errorcode);
    }

    /**
     * Empty hook. CardsListFragment calls it when a card image is tapped, and
     * CardArtChooserActivity overrides it.
     */
    protected void onCardSelected(Card card, int categoryIndex, int cardIndex) {
    }

    // *********************************************************************************************
    // LIFECYCLE METHODS
    // *********************************************************************************************

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The no-argument Handler binds to the looper of the calling thread, the main one here, so
        // the check runs 5 ms later on that thread rather than inside onStop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Background state is written first, then a non-interactive screen forces true.
                // API 21 and above ask isInteractive, older versions isScreenOn.
                AppPrefs.setAppPaused(AppUtils.isAppInBackground(activityContext));
                PowerManager powermag = (PowerManager) getSystemService(Context.POWER_SERVICE);

                // A switched-off screen also counts as paused
                if (Build.VERSION.SDK_INT >= 21 ? !powermag.isInteractive() : !powermag.isScreenOn()) {
                    AppPrefs.setAppPaused(true);
                }
            }
        }, 5L);


    }




    /**
     * Formats the current local time with the same pattern that addTimeoutMinutes and
     * isSessionExpired parse, so stored times can be read back by those methods.
     */
    public String getCurrentDateTime(){

        String dateTime = "";

        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTime = format.format(currentTime.getTime());
        return dateTime;

    }

    /**
     * Parses a stored time and adds AppPrefs.getDuration() minutes. For example, 10:50:00 with a
     * duration of 15 gives 11:05:00, and Calendar carries a sum past midnight into the next date.
     */
    public String addTimeoutMinutes(String prevTime){

        String newTime = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = format.parse(prevTime);
        } catch (ParseException e) {
            // An empty or unreadable stored time gives "", which isSessionExpired reads as not expired.
            return newTime;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(newDate);
        c.add(Calendar.MINUTE, AppPrefs.getDuration());
        newTime = format.format(c.getTime());

        return newTime;
    }

    /**
     * Despite their names, prevTime holds now and currentTime holds the stored time plus the
     * timeout.
     */
    public boolean isSessionExpired(){

        String prevTime  = "";
        String currentTime  = "";
        Date startDate = null;
        Date targetDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        prevTime = getCurrentDateTime();
        currentTime = addTimeoutMinutes(AppPrefs.getTime());

        try {
            startDate = format.parse(currentTime);
            targetDate = format.parse(prevTime);

        } catch (ParseException e) {
            return false;
        }

        if(startDate != null && targetDate != null) {

            // Example: stored 10:00:00, duration 15, now 10:20:00. The deadline 10:15:00 is before
            // now, so now becomes the stored time and true is returned. At 10:10:00 it returns
            // false and leaves the stored time; equal times also count as not expired.
            if (startDate.getTime() < targetDate.getTime()) {
                AppPrefs.setTime(prevTime);
                return true;

            } else {
                return false;
            }
        }

        return false;

    }

    public static void openAppSettings(Activity activity) {

        // A null activity makes this a no-op.
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI points the details screen at this app; the flags keep the settings
        // screen out of the back stack and the recents list.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }


    /**
     * Returns true when READ_PHONE_STATE is already granted. Otherwise it asks with request code
     * 0, whose answer lands in onRequestPermissionsResult, and returns false.
     */
    private boolean requestPhoneStatePermission() {

        int permissionState = PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> permissions = new ArrayList<>();

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!permissions.isEmpty()) {
            PermissionUtil.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 0);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            switch (requestCode) {

                case 0:

                    // Each case first records its permission as granted and then overwrites it
                    // with the real results, so a result list that omits the permission reads as
                    // granted. An empty grantResults skips the case's checks.
                    Map<String, Integer> phoneper = new HashMap<String, Integer>();
                    phoneper.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                    if (grantResults.length > 0) {

                        for (int i = 0; i < permissions.length; i++) {
                            phoneper.put(permissions[i], grantResults[i]);
                        }

                        // Granted: the phone check is recorded and the Encryptor is initialized.
                        // Denied with a rationale due: a dialog whose OK asks again and whose
                        // other button finishes the task's activities. Denied otherwise: a dialog
                        // offering the app settings.
                        final int phoneState = phoneper.get(Manifest.permission.READ_PHONE_STATE);

                        if (phoneState == PackageManager.PERMISSION_GRANTED) {

                            AppPrefs.setCheckPhone(true);
                            Encryptor.getInstance().initialize();

                        } else if (PermissionUtil.shouldShowRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                            permissionRationaleDialog = createPermissionRationaleDialog(
                                    getResources().getString(R.string.permission_read_phone_state),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestPhoneStatePermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    BaseStarBucksActivity.this.finishAffinity();
                                                    break;
                                            }
                                        }
                                    });
                            permissionRationaleDialog.show();

                        } else if (!PermissionUtil.shouldShowRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                            permissionSettingsDialog = createPermissionSettingsDialog(
                                    getResources().getString(R.string.permission_read_phone_state_settings),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    openAppSettings(BaseStarBucksActivity.this);
                                                    returnedFromSettings = true;
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    BaseStarBucksActivity.this.finishAffinity();
                                                    break;
                                            }
                                        }
                                    });
                            permissionSettingsDialog.show();
                        }
                    }
                    // Runs for every request-code-0 result, whatever the outcome.
                    dismissProgress();
                    break;
                case 1:

                    Map<String, Integer> locper = new HashMap<String, Integer>();
                    locper.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                    if (grantResults.length > 0) {

                        for (int i = 0; i < permissions.length; i++) {
                            locper.put(permissions[i], grantResults[i]);
                        }

                        final int contactsState = locper.get(Manifest.permission.ACCESS_FINE_LOCATION);

                        // Only a grant is recorded; a denial leaves the stored location flag as it
                        // was, and the contacts case below works the same way.
                        if (contactsState == PackageManager.PERMISSION_GRANTED) {
                            AppPrefs.setCheckLocation(true);
                        }
                    }
                    break;

                case 2:

                    Map<String, Integer> perm = new HashMap<String, Integer>();
                    perm.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                    if (grantResults.length > 0) {

                        for (int i = 0; i < permissions.length; i++) {
                            perm.put(permissions[i], grantResults[i]);
                        }

                        final int contactsState = perm.get(Manifest.permission.READ_CONTACTS);

                        if (contactsState == PackageManager.PERMISSION_GRANTED) {
                            AppPrefs.setCheckContact(true);
                        }
                    }
                    break;

            }
        } catch (Exception exception) {
            // Any exception in the handling above is swallowed here once the progress dialog is
            // dismissed.
            dismissProgress();
        }
    }

    private AlertDialog createPermissionRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        // Also stored in the field as a side effect. setCancelable(false) stops the back key or an
        // outside tap from closing it, so only the two buttons close it, and they share one
        // listener.
        permissionRationaleDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), listener)
                .setNegativeButton(getResources().getString(R.string.exit_sb), listener)
                .setCancelable(false)
                .create();
        return permissionRationaleDialog;
    }

    private AlertDialog createPermissionSettingsDialog(String message, DialogInterface.OnClickListener listener) {
        // Same shape as the rationale dialog, but with literal "OK" and "Cancel" labels instead of
        // string resources.
        permissionSettingsDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .setCancelable(false)
                .create();
        return permissionSettingsDialog;
    }
}
