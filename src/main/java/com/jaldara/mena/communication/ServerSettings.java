/*
 * A lazily created singleton that holds the server URL, the KNET redirect URLs and a 3DS flag read
 * from the server.properties asset. initialize() must run, with StarbucksApplication.appContext
 * already set, before the getters are useful. Until then, or if the asset cannot be read, the
 * string getters return null and isWith3DS returns false.
 */
package com.jaldara.mena.communication;

import android.content.res.AssetManager;

import com.jaldara.mena.StarbucksApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServerSettings {
    private static ServerSettings _instance;

    /**
     * Query fragment placed before the language code; WebServices keeps its own copy of the same
     * text.
     */
    public static final String LOCALE = "locale=";

    private String serverUrl;
    private String knetSuccessUrl;
    private String knetPaymentFailureUrl;
    private String knetFailureUrl;
    private boolean with3DS;

    private ServerSettings() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static ServerSettings getInstance() {
        if (_instance == null) {
            _instance = new ServerSettings();
        }
        return _instance;
    }

    public void initialize() {
        loadProperties();
    }

    private void loadProperties() {
        Properties properties = new Properties();
        AssetManager assetManager = StarbucksApplication.appContext.getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("server.properties");
            properties.load(inputStream);

            // A key that is missing from the file leaves its field null.
            serverUrl = properties.getProperty("serverUrl");
            knetSuccessUrl = properties.getProperty("knetSuccess");
            knetPaymentFailureUrl = properties.getProperty("knetPaymentFailure");
            knetFailureUrl = properties.getProperty("knetFailure");
            // parseBoolean gives true only for the text true, ignoring case; a missing key gives
            // null, which parses as false.
            with3DS = Boolean.parseBoolean(properties.getProperty("with3ds"));

        } catch (IOException e) {
        } finally {
            // Closing in finally releases the asset stream whether or not loading succeeded; a
            // failure to close is ignored.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean isWith3DS() { return with3DS; }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getKnetSuccessUrl() {
        return knetSuccessUrl;
    }

    public String getKnetPaymentFailureUrl() {
        return knetPaymentFailureUrl;
    }

    public String getKnetFailureUrl() {
        return knetFailureUrl;
    }

}
