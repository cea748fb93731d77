/*
 * Requests the app's location and storage permissions together, then turns the grant results into
 * one callback per granted permission. Each callback carries a code derived from that permission's
 * position in PERMISSIONS. The activity must pass its permission results to
 * requestPermissionsResult, because requestMultiPermissions never calls the grant callback itself.
 */
package com.mimelor.itpms.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Single request code used for the combined request.
     */
    private static final int CODE_MULTI_PERMISSION = 100;

    // 请求码与权限的对应: 5 精确定位, 6 粗略定位, 7 读存储, 8 写存储
    private static final String[] PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Added to a permission's index in PERMISSIONS, so reordering that array changes every
     * reported code.
     */
    private static final int CODE_FIRST = 5;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    // 一次申请所有尚未获得的权限
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> denied = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        L.i(TAG, "requestMultiPermissions " + denied);
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * requestCode and activity are not read, so results from any request are mapped. Denied
     * permissions and ones not in PERMISSIONS give no callback. For example, coarse location and
     * write storage both granted give calls with 6 and 8.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            for (int j = 0; j < PERMISSIONS.length; j++) {
                if (PERMISSIONS[j].equals(permissions[i])) {
                    grant.onPermissionGranted(CODE_FIRST + j);
                }
            }
        }
    }
}
