package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the backend stand-in (stubs/server): one request as a Handler sees it.
 */
public class Request {

    public final String method;
    /** The path below serverUrl, e.g. "/settings/countries". */
    public final String path;
    /** The path's parts, e.g. ["settings", "countries"]. */
    public final List<String> parts;
    public final String body;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> query;
    /** The calling device, known once its AuthKey is checked (null on open routes). */
    DeviceSession session;

    public Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
        this.method = method;
        this.path = path;
        List<String> pathParts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                pathParts.add(part);
            }
        }
        this.parts = Collections.unmodifiableList(pathParts);
        this.query = query;
        this.headers.putAll(headers);
        this.body = body == null ? "" : body;
    }

    /** A path served for another method than the app uses answers 405. */
    public void requireMethod(String expected) throws ApiError {
        if (!expected.equals(method)) {
            throw ApiError.status(405, method + " " + path + ": expected " + expected);
        }
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    /** The language of the reply's texts ("en" or "ar"), from the locale parameter every URL carries. */
    public String locale() {
        String locale = query.get("locale");
        return locale == null ? "en" : locale;
    }

    /** The JSON body; an empty body reads as an empty object. */
    public JsonObject json() throws ApiError {
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw ApiError.status(400, "body is no JSON object");
        }
    }

    public DeviceSession session() {
        return session;
    }
}
