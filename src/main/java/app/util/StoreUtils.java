/*
 * Formats store data for display and compares request operations. Addresses, distances, today's
 * hours and status colours are built from the given activity's resources, while day names come
 * from the application context. formatTodayHours relies on formatTime to turn 24-hour times into
 * 12-hour text. The comparison helpers read the first parameter of two operations to tell whether
 * they carry the same location or integer.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.Address;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.common.bean.Today;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.request.bean.GetNearestStoreRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StoreUtils {
    public static String formatStreetAddress(Address address) {
        String sAddress = "";

        if (address != null) {
            String streetAddressLine1 = address.getStreetAddressLine1();
            // Each non-empty line is trimmed and followed by a space, and the final trim drops the
            // last one. So "1 Main St", an empty line and "Unit 2" give "1 Main St Unit 2".
            sAddress += ((TextUtils.isEmpty(streetAddressLine1)) ? "" : streetAddressLine1.trim() + " ");

            String streetAddressLine2 = address.getStreetAddressLine2();
            sAddress += ((TextUtils.isEmpty(streetAddressLine2)) ? "" : streetAddressLine2.trim() + " ");

            String streetAddressLine3 = address.getStreetAddressLine3();
            sAddress += ((TextUtils.isEmpty(streetAddressLine3)) ? "" : streetAddressLine3.trim());
        }

        sAddress = sAddress.trim();

        return sAddress;
    }


    public static String formatCityLine(Address address) {
        String sCityLine = "";

        if (address != null) {
            String city = address.getCity();
            sCityLine += ((TextUtils.isEmpty(city)) ? "" : city.trim());

            String countrySubdivisionCode = address.getCountrySubdivisionCode();
            // Builds city, then a comma and the subdivision code, then a space and the postal
            // code: Springfield, XX and 123 give "Springfield, XX 123".
            sCityLine += ((TextUtils.isEmpty(countrySubdivisionCode)) ? "" : ", " + countrySubdivisionCode.trim());

            String postalCode = address.getPostalCode();
            sCityLine += ((TextUtils.isEmpty(postalCode)) ? "" : " " + postalCode.trim());
        }

        sCityLine = sCityLine.trim();

        return sCityLine;
    }

    public static String formatDistance(Activity activity, float distance) {
        Resources res = activity.getResources();

        String sDistance;
        // Distances below 0.1 show a fixed resource text instead of a number. Otherwise the value
        // gets one decimal in English digits, so 2.36 becomes 2.4, and the miles unit string is
        // always appended.
        if (distance < 0.1) {
            sDistance = res.getString(R.string.distance_under_tenth);
        } else {
            sDistance = String.format(Locale.ENGLISH, "%.1f", distance);
        }

        sDistance += res.getString(R.string.units_miles);

        return sDistance;
    }

    public static int getStatusColor(Activity activity, boolean isOpen)
    {
        Resources res = activity.getResources();
        // Open stores map to the green colour resource and closed ones to red; getHighlightColor
        // uses the lighter pair.
        return ((isOpen) ? res.getColor(R.color.sb_green) : res.getColor(R.color.sb_red));
    }

    public static int getHighlightColor(Activity activity, boolean isOpen)
    {
        Resources res = activity.getResources();
        return ((isOpen) ? res.getColor(R.color.sb_green_light) : res.getColor(R.color.sb_red_light));
    }

    public static String formatTodayHours(Activity activity, Today today) {
        Resources res = activity.getResources();

        String hours = null;
        String time = null;

        if (today != null) {
            boolean isOpen = today.isOpen();

            // An open store shows when it closes and a closed one when it opens, each after the
            // matching resource prefix. The result is null when today is null or the time cannot
            // be parsed.
            if (isOpen) {
                time = StoreUtils.formatTime(today.getCloseTime());
            } else {
                time = StoreUtils.formatTime(today.getOpenTime());
            }

            if (time != null) {
                hours = (isOpen) ? res.getString(R.string.close_at) : res.getString(R.string.open_at);
                hours = hours + time;
            }
        }

        return hours;
    }

    public static void openMap(Activity activity, Store.Coordinates coordinates) {
        String GOOGLE_MAPS_FORMAT = "http://maps.google.com.kw/maps?q=%s,%s";

        // Latitude and longitude fill the query and are formatted with English digits.
        String uri = String.format(Locale.ENGLISH, GOOGLE_MAPS_FORMAT, coordinates.getLatitude(), coordinates.getLongitude());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent is pinned to the maps app's activity, so no app chooser is shown.
        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        activity.startActivity(intent);
    }

    public static String formatTime(String time) {
        String finalTime = null;
        try {
            // Parses a 24-hour HH:mm:ss value and prints it in 12-hour form, so 18:30:00 becomes
            // 06:30 PM in an English locale. Any failure, including a null time, is swallowed and
            // returns null.
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

            Date date = null;
            date = parser.parse(time);
            finalTime = formatter.format(date);
        } catch (Exception e) { }

        return finalTime;
    }

    public static boolean isSameLocation(Operation newOperation, Operation oldOperation) {
        // Both operations must carry a GetNearestStoreRequest as their first parameter. Latitude
        // and longitude are compared with equals, so only exactly equal values match.
        GetNearestStoreRequest newRequest = (GetNearestStoreRequest) newOperation.getOperationParams()[0];
        GetNearestStoreRequest oldRequest = (GetNearestStoreRequest) oldOperation.getOperationParams()[0];

        return (newRequest.getLatitude().equals(oldRequest.getLatitude()) &&
                newRequest.getLongitude().equals(oldRequest.getLongitude()));
    }

    public static boolean isSameIntParam(Operation newOperation, Operation oldOperation) {
        // The first parameter of each operation is unboxed to an int, so it must be a non-null
        // Integer.
        int newInt = (int) newOperation.getOperationParams()[0];
        int oldInt = (int) oldOperation.getOperationParams()[0];

        return (oldInt == newInt);
    }

    public static int minutesSince(long beforeTime)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDifference = currentTime - beforeTime;

        // Integer division truncates, so 150000 ms gives 2; a beforeTime in the future gives a
        // negative count.
        return (int)(timeDifference/(1000*60));
    }

    public static String getTodayName()
    {
        String todayName = null;

        Resources defaultRes = StarbucksApplication.appContext.getResources();
        Calendar calendar = Calendar.getInstance();
        // Maps the platform's day-of-week constant to the localized name resource for that day.
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        switch (today)
        {
            case Calendar.SUNDAY:
                todayName = defaultRes.getString(R.string.day_sunday);
                break;

            case Calendar.MONDAY:
                todayName = defaultRes.getString(R.string.day_monday);
                break;

            case Calendar.TUESDAY:
                todayName = defaultRes.getString(R.string.day_tuesday);
                break;

            case Calendar.WEDNESDAY:
                todayName = defaultRes.getString(R.string.day_wednesday);
                break;

            case Calendar.THURSDAY:
                todayName = defaultRes.getString(R.string.day_thursday);
                break;

            case Calendar.FRIDAY:
                todayName = defaultRes.getString(R.string.day_friday);
                break;

            case Calendar.SATURDAY:
                todayName = defaultRes.getString(R.string.day_saturday);
                break;
        }

        return todayName;
    }
}
