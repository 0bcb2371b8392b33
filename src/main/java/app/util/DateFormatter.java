/*
 * Formats timestamps and weekday names through a lazily created singleton. Each format call builds
 * a fresh SimpleDateFormat: formatDate uses a fixed US-locale pattern, and formatWithPattern uses
 * the locale of the application context's configuration. Weekday names are read from string
 * resources through that same context.
 */
package app.util;

import android.content.Context;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    enum Weekday {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    }

    private SimpleDateFormat formatter;

    private static DateFormatter instance;

    /**
     * Derived from the minute: HOUR_MS is 3,600,000, DAY_MS 86,400,000, TWO_DAYS_MS 172,800,000
     * and SIX_DAYS_MS 518,400,000. The fields are not final, and the derived values are computed
     * once when the class loads, so a later change to MINUTE_MS leaves the others as they were.
     */
    public static long MINUTE_MS  = 60000;
    public static long HOUR_MS    = MINUTE_MS * 60;
    public static long DAY_MS     = HOUR_MS * 24;
    public static long TWO_DAYS_MS = DAY_MS * 2;
    public static long SIX_DAYS_MS = DAY_MS * 6;

    /**
     * synchronized, so threads racing on the first call still create only one instance.
     */
    public synchronized static DateFormatter getInstance() {
        if (instance == null)
            instance = new DateFormatter();
        return instance;
    }

    public String formatDate(long time) {
        // The day is zero-padded but the month is not, so day 5 of the third month gives "05/3/"
        // followed by the four-digit year. The Date is read in the default time zone.
        formatter = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        Date date = new Date(time);
        return formatter.format(date);
    }

    public String formatWithPattern(long time, String pattern) {
        formatter = new SimpleDateFormat(pattern, StarbucksApplication.appContext.getResources()
                .getConfiguration().locale);
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * dayOfWeek is 1-based with 1 meaning Sunday through 7 meaning Saturday. Any other value throws
     * ArrayIndexOutOfBoundsException when the array is indexed.
     */
    public String getWeekdayName(int dayOfWeek) {
        Context context = StarbucksApplication.appContext;
        // Index dayOfWeek - 1 matches Calendar.DAY_OF_WEEK numbering, where Calendar.SUNDAY is 1.
        switch (Weekday.values()[dayOfWeek - 1]) {
            case SUNDAY:
                return context.getString(R.string.sunday);
            case MONDAY:
                return context.getString(R.string.monday);
            case TUESDAY:
                return context.getString(R.string.tuesday);
            case WEDNESDAY:
                return context.getString(R.string.wednesday);
            case THURSDAY:
                return context.getString(R.string.thursday);
            case FRIDAY:
                return context.getString(R.string.friday);
            case SATURDAY:
                return context.getString(R.string.saturday);
            default:
                return context.getString(R.string.wrong_day_of_week, dayOfWeek);
        }
    }

}
