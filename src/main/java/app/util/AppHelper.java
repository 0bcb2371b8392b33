/*
 * Holds UI and session helpers that share a few stores and one event channel. Dialog requests are
 * moved onto the main thread and shown by launching DialogBackgroundActivity with the dialog's
 * details as intent extras. Sign-in changes are written to CardDataStore, rolled back if either
 * write fails, and only then announced on EventBus channel 3. A reset clears the stored tables,
 * the search and location state and the session before it posts a signed-out event on that same
 * channel. The remaining helpers open a web page from resource ids, check the locale and copy a
 * customer response into an update request.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaldara.mena.R;
import com.jaldara.mena.request.bean.UpdateRequest;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.ui.WebViewActivity;
import com.jaldara.mena.ui.dialogfragments.DialogBackgroundActivity;

public class AppHelper {

    public static void showDialog(final Context context, final String title, final String message,
                                  final int[] btnNameIDs, final int op, final boolean cancelable) {
            // Passes newTask as false, so the launch intent never gets FLAG_ACTIVITY_NEW_TASK.
            showDialog(context, title, message, btnNameIDs, op, false, cancelable);
    }

    public static void showDialog(final Context context, final String title, final String message,
                                  final int[] btnNameIDs, final int op, final boolean newTask, final boolean cancelable) {
        // On the main thread the activity starts at once. Otherwise the launch is posted to the
        // context's main looper, so it runs there after the messages already queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            startDialogActivity(context, title, message, btnNameIDs, op, newTask, cancelable);
        else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startDialogActivity(context, title, message, btnNameIDs, op, newTask, cancelable);
                }
            });
        }
    }

    private static void startDialogActivity(Context context, final String title, final String message, final int[] btnNameIDs, final int op, boolean newTask, boolean cancelable) {
        // A null context returns silently: no dialog is shown and no error is reported.
        if (context == null)
            return;
        Intent in = new Intent(context, DialogBackgroundActivity.class);
        // Every detail of the dialog travels as an intent extra under a fixed key. Type 2 is sent
        // for every dialog from this helper.
        in.putExtra("dialog_type", 2);
        in.putExtra("dialog_title", title);
        in.putExtra("dialog_msg", message);
        in.putExtra("dialog_btns", btnNameIDs);
        in.putExtra("dialog_operation", op);
        in.putExtra("cancellable", cancelable);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. setFlags is safe
        // here because the new intent has no other flags.
        if(newTask)
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    /**
     * Clears the stored data tables and posts the reset event
     */
    public static boolean resetAppData() {
        // Tables are cleared before the event is posted, so listeners see the cleared state. The
        // event carries signed-in false and operation -1.
        clearDatabaseTables();
        EventBus.getInstance().getOrCreate(3).notifyObservers(1, new Object[] { false, -1 });
        // Always returns true; a failed clear is not reported.
        return true;
    }

    /**
     * @return false - some internal error. true - success
     */
    public static boolean saveSignInState(Context context, boolean signedIn, long customerId, int operation) {
        // The previous values are read before any write so both can be restored if either write
        // fails.
        long previousCustomerId = CardDataStore.getCustomerId();
        boolean wasSignedIn = CardDataStore.isSignedIn();
        long signedInRow = CardDataStore.setSignedIn(signedIn);
        long customerIdRow = CardDataStore.setCustomerId(customerId);
        // A negative result from either setter counts as failure. For example, setSignedIn returns
        // 1 and setCustomerId returns -1: both old values are restored, false is returned and no
        // observer is notified.
        if (signedInRow < 0 || customerIdRow < 0) {
            String message = context.getResources().getString(R.string.msg_reset_failed);
            AppLogger.logError(AppHelper.class.getName(), message);
            // Restore data
            CardDataStore.setSignedIn(wasSignedIn);
            CardDataStore.setCustomerId(previousCustomerId);
            return false;
        }
        // Observers hear only about changes where both writes succeeded. The payload has the same
        // {signedIn, operation} shape that resetAppData sends.
        EventBus.getInstance().getOrCreate(3).notifyObservers(1, new Object[] { signedIn, operation });
        return true;
    }

    /**
     * Clears UserData and InboxMessages too, so the signed-in state, the customer id and the
     * account's messages go with the other tables.
     */
    public static void clearDatabaseTables() {
        // The row counts from each clear are used only in the debug log line below.
        long profileRows = UserProfileDao.clearTable("UserProfile");
        long userDataRows = CardDataStore.clearTable("UserData");
        long cardRows = LoyaltyCardDao.clearTable("LoyaltyCard");
        long searchRows = LastSearchStore.clearTable("AppliedSearches");
        // Besides the tables, the stored search location is emptied and the location store's last
        // query and current location are set to null, so no search state survives the reset.
        AppPrefs.setLastSearchLocation("");
        LocationStore.getInstance().setLastQuery(null);
        LocationStore.getInstance().setCurrentLocation(null);
        // The InboxMessages clear runs while this log string is built, so removing the log call
        // would also remove that clear.
        AppLogger.log(Log.DEBUG, "DB TABLES cleared------" + profileRows + " " + userDataRows + " " + cardRows + " " + searchRows
                + InboxStore.clearTable("InboxMessages") + " " + SessionInfo.getFeatureCodes());
        // The session is cleared last, after every table and store.
        clearSession();
    }

    private static void clearSession() {
        SessionManager.getInstance().clearSession();
    }

    public static void showWebPage(Activity activity, int url, int title) {
        Intent i = new Intent(activity, WebViewActivity.class);
        // url and title are string resource ids, resolved to text before they are put into the
        // extras.
        i.putExtra(WebViewActivity.URL_EXTRA, activity.getResources().getString(url));
        i.putExtra(WebViewActivity.TITLE_EXTRA, activity.getResources().getString(title));
        activity.startActivity(i);
    }


    public static boolean isArabicLocale() {
        String currentLocale = LocaleHelper.getCurrentLocale();
        // Only the exact tag "ar-KW" returns true; any other tag, or null, returns false.
        return currentLocale != null && currentLocale.equals("ar-KW");
    }


    /**
     * Returns null for a null response. Otherwise the email bytes are encrypted with the Encryptor
     * singleton, and both subscription strings go through Boolean.parseBoolean, so anything but a
     * case-insensitive "true", including null, becomes false.
     */
    public static UpdateRequest buildUpdateRequest(long cachedTimestamp, GetCustomerAPIResponse response) {
        UpdateRequest request= new UpdateRequest();
        if(response !=null) {
            request.setAddressLine1(response.getAddressLine1());
            request.setAddressLine2(response.getAddressLine2());
            request.setCountry(response.getCountry());
            request.setEmailAddress(Encryptor.getInstance().encrypt(response.getEmailAddress().getBytes()));
            request.setFirstName(response.getFirstName());
            request.setLastName(response.getLastName());
            request.setMobilePhoneNumber(response.getMobilePhoneNumber());
            request.setPreferredLanguage(response.getPreferredLanguage());
            request.setSubscriptionForPartnersNewsAndPromotion(Boolean.parseBoolean(response.getSubscriptionForPartnersNewsAndPromotion()));
            request.setSubscriptionForNews(Boolean.parseBoolean(response.getSubscriptionForNews()));
            return request;
        }

        return null;

    }

    public static void showAlert(Context context, int operation){
        // A single OK button. The alert can be cancelled and is not launched as a new task.
        int[] btns = {R.string.ok};
        showDialog(context, context.getString(R.string.attention), context.getString(R.string.kindly_grant_permission_from_app_settings), btns, operation,
                true);
    }


}
