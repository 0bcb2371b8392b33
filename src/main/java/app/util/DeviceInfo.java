/*
 * Builds request values from the device, the cached country and the stored user data. The device
 * id moves from getAndroidId to getDeviceId, which caches it in a static field, and then to
 * getEncryptedDeviceId. That method encrypts the id with the native application key and stores the
 * result in the UserData table, so later calls read the stored value instead. Country and currency
 * fall back to fixed codes when nothing is cached.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.jni.SecurityImplNative;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Static lookups of device, app and region values.
 */
public class DeviceInfo {
    /**
     * Never reassigned here, so getAppPlatformId always returns 2.
     */
    private static int appPlatformId = 2;
    private static String cachedDeviceId = null;

    public static String getDeviceModel() {
        // The manufacturer and model joined by a single space.
        return Build.MANUFACTURER+" "+Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null when the manifest sets none.
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null if the package manager cannot find this package name.
            return null;
        }
    }

    public static int getAppPlatformId() {
        return appPlatformId;
    }

    public static String getCountryCode() {
        // CountryCache parses the stored JSON on each call, so every lookup reads the database.
        String country = CountryCache.getCountryCode();
        // Falls back to "KWT" when no country is cached.
        return country != null ? country : "KWT";
    }

    public static String getCurrencyCode() {
        // getCurrency delegates to getCurrencyCode, so this is the stored country's currency code.
        String currency = CountryCache.getCurrency();
        // Falls back to "KWD" when no currency is cached.
        return currency != null ? currency : "KWD";
    }

    public static String getLocale() {
        return LocaleHelper.getCurrentLocale();
    }

    public static String getFcmRegistrationId() {
        return AppPrefs.getFcmRegistrationId();
    }

    /**
     * The raw id is encrypted with the application key once and then persisted. Later calls return
     * the stored value without encrypting again.
     */
    public static String getEncryptedDeviceId() {
        String deviceId = CardDataStore.getStoredDeviceId();
        // An empty stored value is treated like a missing one, and a new id is generated.
        if (TextUtils.isEmpty(deviceId)) {
            String rawId = getDeviceId();
            // Returns an empty string and stores nothing, so the next call tries again.
            if (TextUtils.isEmpty(rawId))
                return "";
            // The key bytes become a String through the default charset, then encryptWithKey turns
            // them back into UTF-8 and cuts or pads them to 16 bytes; a 20-byte key uses only its
            // first 16 bytes.
            String appKey = new String(SecurityImplNative.getInstance().getApplicationKey());
            deviceId = Encryptor.encryptWithKey(rawId, appKey);
            // store encrypted device id
            CardDataStore.setStoredDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Cached for the life of the process. ANDROID_ID is used when available; otherwise a random
     * UUID is used, which differs on each process start unless its encrypted form was already
     * persisted.
     */
    private static String getDeviceId() {
        // don't change deviceId once generated
        if (cachedDeviceId != null)
            return cachedDeviceId;
        String androidId = getAndroidId();
        // getAndroidId returns null both when the setting is absent and when reading it throws, so
        // both cases take the UUID branch.
        if(androidId != null) {
            cachedDeviceId = androidId;
            AppLogger.log("DeviceInfoUtils", "androidId: " + cachedDeviceId);
        } else {
            cachedDeviceId = UUID.randomUUID().toString();
            AppLogger.log("DeviceInfoUtils", "uuid: " + cachedDeviceId);
        }
        return cachedDeviceId;
    }

    /**
     * @return null if exception occur
     */
    public static String getImei() {
        String ret = null;
        try {
            // A null manager would raise NullPointerException, which the catch also turns into a
            // null result.
            TelephonyManager tManager = (TelephonyManager) StarbucksApplication.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing phone-state permission, is logged and null is
            // returned.
            ret = tManager.getDeviceId();
        } catch (Exception e) {
            AppLogger.logError(DeviceInfo.class.getName(), "getImei( ): Exception:" + e.toString());
        }
        return ret;
    }

    private static String getAndroidId() {
        String ret = null;
        try {
            // Settings.Secure.getString returns null when ANDROID_ID has no value.
            ret = Settings.Secure.getString(StarbucksApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AppLogger.logError(DeviceInfo.class.getName(), "getAndroidId( ): Exception:" + e.toString());
        }
        return ret;

    }

    /**
     * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
     * Returns null when there is none or on error.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them. The first
            // address that is not loopback ends the search, even if it is a link-local IPv6
            // address.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        // IPv6 results may carry a scope suffix such as "%wlan0".
                        String ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            // SocketException, or any other exception from the walk, is logged here and null is
            // returned.
            AppLogger.logError("IP Address", ex.toString());
        }
        return null;
    }
}
