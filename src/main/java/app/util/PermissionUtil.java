/*
 * Wraps the support library's runtime-permission calls so callers need no ContextCompat or
 * ActivityCompat imports.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions through the support library.
 */
public class PermissionUtil {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The result reaches the activity's onRequestPermissionsResult under the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // True when the user has denied the permission before without choosing not to be asked
        // again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
