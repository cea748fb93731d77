/*
 * Reads and switches the phone's mobile data and checks whether any network is connected. Each
 * call fetches its system service from the given context.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    // 移动数据是否开启
    public static boolean getMobileDataState(Context context, Object[] arg) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isDataEnabled();
    }

    // 打开或关闭移动数据(需要系统权限, 无权限时只记录日志)
    public static void setMobileData(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            tm.setDataEnabled(enabled);
        } catch (SecurityException e) {
            L.e(TAG, "setMobileData", e);
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Gives false when there is no active network, in which case getActiveNetworkInfo returns
        // null.
        return info != null && info.isConnected();
    }
}
