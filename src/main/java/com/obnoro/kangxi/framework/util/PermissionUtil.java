/*
 * Checks runtime permissions, treating every permission as granted when the device runs below API
 * 23.
 */
package com.obnoro.kangxi.framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Permission related utility methods
 */
public class PermissionUtil {

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isPermissionDenied(Context context, String permissionName) {
        // Short-circuits so Context.checkSelfPermission, which exists only from API 23, is never
        // called on older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first denied name and returns true; with no names given, or below API 23, it
     * returns false.
     */
    public static boolean anyPermissionDenied(Context context, String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }

}
