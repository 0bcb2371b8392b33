package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;

/**
 * Utility class for interacting with permissions.
 */
public final class PermissionChecker {

    /**
     * The first two values match PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED; -2 marks
     * a granted permission whose app op is not allowed.
     */
    private static final int PERMISSION_GRANTED = 0;
    private static final int PERMISSION_DENIED = -1;
    private static final int PERMISSION_DENIED_APP_OP = -2;

    /**
     * Checks whether a given package in a UID and PID has a given permission.
     *
     * @param context The context for accessing system services.
     * @param permission The permission to check.
     * @param pid The PID for which to check the permission.
     * @param uid The UID for which to check the permission.
     * @param packageName The package name for which to check the permission.
     * @return {@link PermissionChecker#PERMISSION_GRANTED} if the permission is
     *     granted, {@link PermissionChecker#PERMISSION_DENIED_APP_OP} if the app op
     *     is not allowed, or {@link PermissionChecker#PERMISSION_DENIED} otherwise.
     */
    public static int checkAppPermission(Context context, String permission, int pid, int uid,
            String packageName) {
        // A denied runtime permission returns at once, before any app-op lookup.
        if (context.checkPermission(permission, pid, uid)
                == PackageManager.PERMISSION_DENIED) {
            return PERMISSION_DENIED;
        }

        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op is granted on the permission check alone.
        if (op == null) {
            return PERMISSION_GRANTED;
        }
        // Without a package name, the first package registered for the uid is used; a uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }
        // Any mode other than MODE_ALLOWED, such as ignored or errored, yields the app-op denial.
        if (AppOpsManagerCompat.noteProxyOp(context, op, packageName)
                != AppOpsManager.MODE_ALLOWED) {
            return PERMISSION_DENIED_APP_OP;
        }

        return PERMISSION_GRANTED;
    }

    /**
     * Checks whether the calling package has a given permission.
     *
     * @param context The context for accessing system services.
     * @param permission The permission to check.
     * @return {@link PermissionChecker#PERMISSION_GRANTED} if the permission is
     *     granted, or a negative value otherwise.
     */
    public static int checkPermissionForSelf(Context context, String permission) {
        return checkAppPermission(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }

}
