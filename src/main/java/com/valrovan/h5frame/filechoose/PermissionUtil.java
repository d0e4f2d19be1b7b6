/*
 * Checks and requests Android runtime permissions. Below Android 6 the isPermissionValid checks
 * report granted and requestPermissions does nothing, since runtime permissions start there.
 * requestPermissions asks only for the permissions still denied, and the answer reaches the
 * Activity's onRequestPermissionsResult with the given request code. An exception inside either
 * isPermissionValid overload counts as not granted.
 */
package com.valrovan.h5frame.filechoose;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    private final static String TAG = PermissionUtil.class.getSimpleName();

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // A null or empty permission list requests nothing.
        if (permissions != null && permissions.length != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> deniedPermissions = findDeniedPermissions(activity, Arrays.asList(permissions));
                // When every permission is already granted no request is made, so no
                // onRequestPermissionsResult call follows. Callers therefore check first and act
                // directly in that case.
                if (deniedPermissions != null && deniedPermissions.size() > 0) {
                    String[] permission = new String[deniedPermissions.size()];
                    permission = deniedPermissions.toArray(permission);
                    activity.requestPermissions(permission, requestCode);
                }
            }
        }
    }

    /**
     * 获取请求权限中需要授权的权限
     */
    public static List<String> findDeniedPermissions(Activity activity, List<String> permissions) {
        // Returns null for empty input, and otherwise a list that may be empty. A permission whose
        // check throws is left out and so is not requested.
        if (permissions == null || permissions.size() == 0) return null;
        List<String> newPermissions = new ArrayList<>();
        for (String value : permissions) {
            try {
                if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                    newPermissions.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, e.getLocalizedMessage());
            }
        }
        return newPermissions;
    }

    /**
     * 判断权限集合
     */
    public static boolean isPermissionValid(Activity activity, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = ContextCompat.checkSelfPermission(activity, permission);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 判断权限
     */
    public static boolean isPermissionValid(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ContextCompat.checkSelfPermission(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getLocalizedMessage());
            return false;
        }

    }
}
