package app.util;

import app.util.u1435;
import app.util.u1448;
import app.util.u14b1;
import app.util.u14b9;
import app.util.u1b3;
import app.util.u62a;
import app.util.u67b;
import app.util.u693;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads and writes java.sql.Date values as "MMM d, yyyy" text.
 */
public final class DateTypeAdapter extends u693 {
    //region Member Variables

    public static final u62a FACTORY = new u62a() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> u693<T> ˋ(u1b3 gson, u1448<T> typeToken) {
            // Only java.sql.Date gets a new adapter; every other type gets null.
            return typeToken.ˎ() == java.sql.Date.class ? (u693<T>) new DateTypeAdapter() : null;
        }
    };

    /**
     * Month names follow the default locale. This one format instance is shared, which is why the
     * read and write methods are synchronized.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
    //endregion Member Variables

    @Override
    public Object ॱ(u1435 jsonReader) {
        return readDate(jsonReader);

    }

    @Override
    public void ॱ(u14b1 jsonWriter, Object object) throws IOException {
        writeDate(jsonWriter, (Date) object);
    }


    public synchronized java.sql.Date readDate(u1435 jsonReader) {
        // A null token yields a null date.
        if (jsonReader.ॱॱ() == u14b9.NULL) {
            jsonReader.ʻ();
            return null;
        }
        try {
            java.util.Date date = dateFormat.parse(jsonReader.ʽ());
            long timeInMillis = date.getTime();
            return new Date(timeInMillis);
        } catch (ParseException e) {
            // Text that does not parse throws instead of returning null.
            throw new u67b(e);
        }
    }

    public synchronized void writeDate(u14b1 jsonWriter, java.sql.Date date) throws IOException {
        // A null date is written as null.
        String returnValue = (date == null) ? null : dateFormat.format(date);
        jsonWriter.ˎ(returnValue);
    }

}
