/*
 * Thin wrappers over the support library's runtime permission calls: a check for API 23 or newer,
 * a grant check for one permission, and a request for a list of permissions. The answer to a
 * request arrives later in the activity's onRequestPermissionsResult, carrying the same request
 * code.
 */
package com.health.client.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtil {

    /**
     * Android 6.0及以上需要运行时申请权限
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionValid(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }
}
