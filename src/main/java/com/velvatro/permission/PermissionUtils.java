/*
 * Maps each PermissionType to an Android permission name and request code by ordinal, and wraps
 * the API 23 calls that check, explain and request permissions. Below API 23, hasPermission
 * reports granted without asking the system.
 */
package com.velvatro.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

public class PermissionUtils {

    /**
     * Order must match PermissionType's declaration order, since entries are looked up by ordinal.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * Request codes per type, in the same ordinal order; matchesRequestCode compares incoming
     * codes against these.
     */
    public static int[] REQUEST_CODES = {1, 2, 3};

    public static boolean hasPermission(Context context, PermissionType permissionType) {
        return !isMarshmallowOrLater() || checkPermission(context, permissionType);
    }

    @TargetApi(23)
    public static boolean shouldShowRationale(Fragment fragment, PermissionType permissionType) {
        return fragment.shouldShowRequestPermissionRationale(permissionName(permissionType));
    }

    @TargetApi(23)
    public static void requestPermission(Fragment fragment, PermissionType permissionType) {
        String permissionName = permissionName(permissionType);
        String[] perms = {permissionName};
        int code = requestCodeFor(permissionType);
        // The system answer is delivered to this fragment with the same code, which
        // onPermissionsResult then matches.
        fragment.requestPermissions(perms, code);
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(23)
    private static boolean checkPermission(Context context, PermissionType permissionType) {
        String permission = permissionName(permissionType);
        int res = context.checkSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private static String permissionName(PermissionType permissionType) {
        return PERMISSIONS[permissionType.ordinal()];
    }

    private static int requestCodeFor(PermissionType permissionType) {
        return REQUEST_CODES[permissionType.ordinal()];
    }

    public static boolean matchesRequestCode(PermissionType permissionType, int requestCode) {
        return requestCode == requestCodeFor(permissionType);
    }
}
