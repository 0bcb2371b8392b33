/*
 * Reads and writes java.sql.Date values through Gson as text in the MMM d, yyyy pattern, with
 * month names from the default locale. FACTORY hands out this adapter only for that exact type.
 * read and write delegate to synchronized helpers that share one SimpleDateFormat, which is not
 * thread-safe on its own.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter extends TypeAdapter {
    //region Member Variables

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null for every other type lets Gson fall through to its other adapters.
            return typeToken.getRawType() == java.sql.Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };

    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
    //endregion Member Variables

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        return readDate(jsonReader);

    }

    @Override
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        writeDate(jsonWriter, (Date) object);
    }


    public synchronized java.sql.Date readDate(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            // The null token is consumed so that the reader stays in step with the stream.
            jsonReader.nextNull();
            return null;
        }
        try {
            java.util.Date date = dateFormat.parse(jsonReader.nextString());
            long timeInMillis = date.getTime();
            return new Date(timeInMillis);
        } catch (ParseException e) {
            // Text that does not fit the pattern surfaces as a Gson syntax error.
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void writeDate(JsonWriter jsonWriter, java.sql.Date date) throws IOException {
        // A null date is written as JSON null.
        String returnValue = (date == null) ? null : dateFormat.format(date);
        jsonWriter.value(returnValue);
    }

}
