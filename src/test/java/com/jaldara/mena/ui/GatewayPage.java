/*
 * Loads a gateway page over HTTP as the WebView would, and reads where the page's meta refresh
 * sends the browser, so a test can drive the page without a real browser. Both entry points go
 * through open, which rejects any status but 200 and reads the whole body as UTF-8; pay discards
 * that body.
 */
package com.jaldara.mena.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Robolectric host's part for a payment gateway's page (stubs/server): Robolectric's WebView loads
 * nothing, so the host opens the page as the WebView would and reads where it sends the browser on; a
 * customer paying on the page is a POST to it.
 */
final class GatewayPage {

    private static final Pattern REFRESH = Pattern.compile("content=\"0;url=([^\"]+)\"");

    private GatewayPage() {
    }

    /** The URL the page sends the browser on to. */
    static String next(String pageUrl) throws IOException {
        Matcher refresh = REFRESH.matcher(open(pageUrl, "GET"));
        if (!refresh.find()) {
            throw new IOException("the page sends the browser nowhere: " + pageUrl);
        }
        return refresh.group(1);
    }

    /** The customer pays on the page. */
    static void pay(String pageUrl) throws IOException {
        open(pageUrl, "POST");
    }

    private static String open(String pageUrl, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setRequestMethod(method);
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + pageUrl + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
