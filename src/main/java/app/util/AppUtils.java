/*
 * Groups helpers for the app: email and password validation, typeface loading with a cache, and
 * checks on whether the app or the passcode screen is on top. It also formats amounts by the
 * country's decimal count and builds card or customer requests, which it hands to the web service
 * layer. Validation and typeface methods are reached through the getInstance singleton, whose only
 * state is the typeface cache. The static helpers read the country cache, the loyalty card store,
 * device info and the application context.
 */
package app.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Patterns;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.CardRequest;
import com.jaldara.mena.request.bean.GetCustomerAPIRequest;
import com.jaldara.mena.response.bean.Country;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.ui.PasscodeConfirmationActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * This Class Contains Utility Methods Used With-in App
 */
public class AppUtils {
    //region Member Variables

    private static AppUtils instance;
    /**
     * Created on first use by loadTypeface and keyed by the asset file name, so a font is read
     * from assets once and then reused.
     */
    private HashMap<String, Typeface> typefaceCache;
    static  boolean initialized = false;

    //endregion

    //region Create

    public static synchronized AppUtils getInstance() {
        // Synchronized so that two threads cannot each create an instance on first access.
        if (instance == null) {
            instance = new AppUtils();
        }

        return instance;
    }
    private AppUtils() {}

    //endregion

    //region Public Methods
    public Typeface loadTypeface(Context context, String typefaceName) {
        if (typefaceName == null) {
            return null;
        }

        if (typefaceCache == null) {
            typefaceCache = new HashMap<>();
        }

        Typeface typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            // Names are resolved under the assets fonts folder, so typefaceName is the file name
            // as stored, extension included.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);

            // Only non-null results are cached, so a lookup that yields nothing is tried again on
            // the next call.
            if (typeface != null) {
                typefaceCache.put(typefaceName, typeface);
            }
        }

        return (typeface);
    }

    /**
     * Verify Email Address
     *
     * @param input Value to Validate
     * @return Validate Email
     */
    public boolean isValidEmail(CharSequence input) {
        if (isEmpty(input)) {
            return false;
        } else if (input.length() < 7){
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(input).matches();
        }
    }


    /**
     * Validate a password and, when required, its confirmation
     *
     * @param text1 password
     * @param text2 password confirmation
     * @param matchRequired whether text2 has to match text1
     * @return 0 if valid, else bit flags: 0x2 empty or weak password, 0x4 passwords differ
     */
    public int validatePasswordMatch(CharSequence text1, CharSequence text2, boolean matchRequired) {
        // Flags are OR-ed together, so both can be set at once: mismatched passwords where one is
        // also weak return 0x6.
        int result = 0;

        // Without a required match only text1 is checked, and a blank text1 also fails the
        // strength test, which sets the same bit again.
        if(matchRequired == false) {
            if (isEmpty(text1)) {
                result |= 0x2;
            }

            if(isStrongPassword(text1.toString()) == false) {
                result |= 0x2;
            }
        } else {
            // Both fields empty counts as a missing password (0x2). Exactly one empty counts as a
            // mismatch (0x4) and skips the strength checks.
            if (isEmpty(text1) && isEmpty(text2)) {
                result |= 0x2;
            } else if (isEmpty(text1) || isEmpty(text2)) {
                result |= 0x4;
            } else {
                String password1 = text1.toString();
                String password2 = text2.toString();

                if (password1.equals(password2) == false) {
                    result |= 0x4;
                }

                // Both entries are tested for strength even after a mismatch, but the shared bit
                // can only be set once.
                if(isStrongPassword(password1) == false) {
                    result |= 0x2;
                }

                if(isStrongPassword(password2) == false) {
                    result |= 0x2;
                }
            }
        }

        return result;
    }

    public boolean isStrongPassword(String password) {
        //6 or more chars, with at least one lower-case letter, one upper-case letter and one digit
        String passwordRegEx = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[0-9a-zA-Z-+_!@#$%^&*.,?]{5,}.+$";
        // matches() requires the whole string to fit the pattern. For example, Abc123 passes,
        // while abc123 fails because it has no upper-case letter.
        return Pattern.compile(passwordRegEx).matcher(password).matches();
    }

    public boolean isFilled(CharSequence input) {
        return !isEmpty(input);
    }

    public boolean hasContent(CharSequence input) {
        return !isEmpty(input);
    }

    public boolean isNotBlank(CharSequence input) {
        return !isEmpty(input);
    }

    /**
     * Check whether text is null or blank
     *
     * @param str Input String
     * @return true or false
     */
    private boolean isEmpty(CharSequence str) {
        // Whitespace-only text counts as empty because the value is trimmed first; isFilled,
        // hasContent and isNotBlank all rely on this.
        if (str == null) {
            return true;
        } else {
            return str.toString().trim().length() == 0;
        }
    }

    public boolean isNumeric(CharSequence input) {
        // Trims first, then accepts only one or more ASCII digits, so " 42 " is numeric while +42,
        // 4.2 and an empty string are not.
        String text = input.toString().trim();
        if (text.matches("[0-9]+")) {
            return true;
        } else {
            return false;
        }
    }

    public static String encodeSpaces(String input) {
        // replaceAll treats the space as a regex that matches only literal spaces. So "a b"
        // becomes a%20b, and tabs or other characters are left unchanged.
        return input.replaceAll(" ", "%20");
    }

    public static boolean isAppInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 the most recent usage statistics entry decides; older versions read the top
        // task from the activity manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String currentApp = "";
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Only the last ten seconds, in milliseconds, of the daily interval are queried.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);

            if (appList != null) {
                // Keyed by last-used time, so lastKey picks the most recently used package;
                // entries with equal times overwrite each other.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }

                // With an empty list currentApp stays empty and cannot equal this package, so the
                // app is reported as in the background. A null list skips this check and the
                // method returns false.
                if (!currentApp.equals(context.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (!task.isEmpty()) {
                ComponentName componentInfo = task.get(0).topActivity;
                if (!componentInfo.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isAppInForeground() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] activePackages = null;
            // API 21 itself gets no package list and returns false; only later versions scan the
            // foreground processes.
            if (android.os.Build.VERSION.SDK_INT > 21) {
                activePackages = getForegroundPackages();
            }
            if (activePackages != null) {
                for (String activePackage : activePackages) {
                    // Compares against a fixed package name rather than the context's package.
                    if (activePackage.equals("com.jaldara.mena")) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Below API 21 the top activity of the front task must belong to this app's package.
            ActivityManager am = (ActivityManager) StarbucksApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (!task.isEmpty()) {
                ComponentName componentInfo = task.get(0).topActivity;
                if (componentInfo.getPackageName().equals(StarbucksApplication.appContext.getPackageName())) {
                    return true;
                }
            }

            return false;
        }
    }

    static public String[] getForegroundPackages() {
        ActivityManager mActivityManager = (ActivityManager) StarbucksApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);

        Set<String> activeNames = new HashSet<String>();
        // Only processes at foreground importance contribute, and the set removes packages that
        // several processes share.
        for (ActivityManager.RunningAppProcessInfo procInfo : mActivityManager.getRunningAppProcesses()) {
            if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activeNames.addAll(Arrays.asList(procInfo.pkgList));
            }
        }
        return activeNames.toArray(new String[activeNames.size()]);
    }

    public static boolean isPasscodeActivityOnTop(Context context)
    {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo  = am.getRunningTasks(1);
        if(!runningTaskInfo.isEmpty())
        {
            // True only when the front task's top activity is the passcode confirmation class,
            // compared by fully qualified name.
            if(runningTaskInfo.get(0).topActivity.getClassName().equals(PasscodeConfirmationActivity.class.getName()))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * returns decimal format string for current country decimal pattern
     */
    public static String formatAmount(float value) {
        // The country's decimal count picks the pattern. With 2, a value of 3.5 formats as 3.50;
        // with 0 it rounds to a whole number such as 4.
        Country country = CountryCache.getCountry();

        String decimalString = "";

        switch (country.getDecimals()){
            case 0:
                decimalString = "#0";
                break;

            case 1:
                decimalString = "#0.0";
                break;

            case 2:
                decimalString = "#0.00";
                break;

            case 3:
                decimalString = "#0.000";
                break;

            case 4:
                decimalString = "#0.0000";
                break;

            case 5:
                decimalString = "#0.00000";
                break;

            // Counts below zero or above five leave the pattern empty.
            default:
                break;
        }

        // An English number format is used so that the decimal separator does not follow the
        // device locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));

        df.applyPattern(decimalString);

        String formattedAmount = df.format(value);

        return formattedAmount;
    }

    /**
     * Returns a pattern, not a formatted number: 3 decimals give 0.000. Counts outside zero to
     * five return the input value unchanged.
     */
    public static String getDecimalPattern(String value) {
        Country country = CountryCache.getCountry();

        String decimalString = value;

        switch (country.getDecimals()){
            case 0:
                decimalString = "0";
                break;

            case 1:
                decimalString = "0.0";
                break;

            case 2:
                decimalString = "0.00";
                break;

            case 3:
                decimalString = "0.000";
                break;

            case 4:
                decimalString = "0.0000";
                break;

            case 5:
                decimalString = "0.00000";
                break;

            default:
                break;
        }

        return decimalString;
    }


    public static void sendCardRequest() {
        // With no stored card the request is still sent, with its fields left unset.
        GetCardDetailClient cardDetailClient = LoyaltyCardDao.getLoyaltyCard();
        CardRequest request = new CardRequest();
        if (cardDetailClient != null) {
            // The card number is encrypted from its default-charset bytes before it is placed in
            // the request.
            request.setCardNumber(Encryptor.getInstance().encrypt(cardDetailClient.getCardNumber().getBytes()));
            request.setCountryCode(DeviceInfo.getCountryCode());
            request.setExpiryDate(cardDetailClient.getExpiryDate());
            request.setProductIdentifier(cardDetailClient.getCardDesignId());
        }
        // The numeric code selects the web service operation, and the request is its only
        // parameter.
        final Operation operation = new Operation(32,
                new Object[]{request});
        WebServices.getInstance().sendRequest(operation);
    }

    public static void sendCustomerRequest() {
        GetCustomerAPIRequest request = new GetCustomerAPIRequest();
        request.setCountryCode(DeviceInfo.getCountryCode());
        final Operation operation = new Operation(43,
                new Object[]{request});
        WebServices.getInstance().sendRequest(operation);
    }

    public static void saveNewCard(NewCardClientResponse response) {
        // A null response stores nothing. Otherwise each response field is copied to a new card
        // record, which is inserted into the loyalty card store.
        if (response != null) {
            GetCardDetailClient cardDetailClient = new GetCardDetailClient();

            cardDetailClient.setCardNumber(response.getCardNumber());
            cardDetailClient.setStatus(response.getStatus());
            cardDetailClient.setBalance(response.getBalance());
            cardDetailClient.setPoints(response.getPoints());
            cardDetailClient.setExpiryDate(response.getExpiryDate());
            cardDetailClient.setCurrencyIsoCode(response.getCurrencyIsoCode());
            cardDetailClient.setArtworkURL(response.getArtworkURL());
            cardDetailClient.setBalanceAsOfDate(response.getBalanceAsOfDate());
            cardDetailClient.setThresholdForPrimaryAction(response.getThresholdForPrimaryAction());
            cardDetailClient.setCardDesignId(response.getCardDesignId());

            LoyaltyCardDao.insertLoyaltyCard(cardDetailClient);
        }
    }

    //endregion
}
