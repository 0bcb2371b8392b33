package app.util;

public class ConfigHolder {

    protected static AppConfig config;

    static {
        // Set once, when this class is first initialized.
        config = AppConfig.getInstance();
    }
}
