package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /** returns true if permission is already granted, if Android version is < 6, or if context or permission is null */
    public static boolean hasPermission(Context context, String permissionString) {
        // Below API 23, permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < 23)
            return true;
        if (context == null || permissionString == null)
            return true;
        return PermissionUtil.checkPermission(context, permissionString) == PackageManager.PERMISSION_GRANTED;
    }
}
