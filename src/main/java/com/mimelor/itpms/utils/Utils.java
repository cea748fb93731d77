/*
 * Static helpers: the frame checksum for the device protocol, loading a picture file as a
 * Drawable, reading the app's version name, checking whether a named process runs, and launching
 * another installed app.
 */
package com.mimelor.itpms.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * 帧校验位: 长度(2字节)、命令ID(2字节)和数据字节之和的低8位
     */
    public static byte calcCheckBit(int cmdID, int len, byte[] data, int dataLen) {
        // Splits both 16-bit values into high and low bytes. For example, len 0x0105 with cmdID
        // 0x7024 gives 0x01 + 0x05 + 0x70 + 0x24 = 0x9A, and a data byte of 0x01 makes it 0x9B.
        int sum = (len / 0x100) + (len % 0x100) + (cmdID / 0x100) + (cmdID % 0x100);
        for (int i = 0; i < dataLen; i++) {
            // The mask adds bytes as 0 to 255, so (byte) 0x80 counts as 128 and not -128.
            sum += data[i] & 0xFF;
        }
        // Only the low 8 bits survive, so a sum of 0x1A3 gives 0xA3.
        return (byte) (sum & 0xFF);
    }

    // 图片文件转为Drawable, 文件不存在时返回null
    public static Drawable fileToDrawable(String path, Context context) {
        // isFile is false for a directory as well as for a missing path.
        if (!new File(path).isFile()) {
            return null;
        }
        return Drawable.createFromPath(path);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "getVersionName", e);
            // Gives an empty string when the package lookup fails.
            return "";
        }
    }

    // 判断应用是否在运行
    public static boolean isRunning(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not running.
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // Exact match on the process name, so a process named pkg plus a suffix does not
                // count.
                if (info.processName.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 根据包名启动应用, 未安装时不做任何事
    public static void doStartApplicationWithPackageName(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            L.i(TAG, "未安装: " + pkg);
            return;
        }
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
