/*
 * Sends each message to Android's Log and also appends it, timestamped, to the in-memory string
 * log. When the stored preference is on, the same line is also appended to a per-day file under
 * the log directory. The preference is read again for every line, so toggling takes effect from
 * the next message. PreferenceUtil must be initialised before the first message is logged.
 */
package com.mimelor.itpms.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志: 输出到 Log, 追加到 L.log, 开启记录时同时写入 mimelor/log 下的日志文件
 */
public class L {
    private static final String KEY_SAVE_LOG = "EnableSaveLog";
    /**
     * Built once when the class loads, from the external storage root at that time.
     */
    public static String LOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "mimelor" + File.separator + "log" + File.separator;

    /**
     * Holds every line of the session and is reset only by assigning to it.
     */
    public static String log = "";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        append(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // Only the throwable's toString is kept here, not its stack trace.
        append(tag, msg + " " + tr);
    }

    public static void enableSaveLog(boolean enable) {
        PreferenceUtil.putBoolean(KEY_SAVE_LOG, enable);
    }

    public static boolean getEnableSaveLog() {
        return PreferenceUtil.getBoolean(KEY_SAVE_LOG, false);
    }

    // 切换记录日志状态, 返回新状态
    public static boolean toggleSaveLog() {
        enableSaveLog(!getEnableSaveLog());
        // Reads the preference back, so the returned value is what was actually stored.
        return getEnableSaveLog();
    }

    /**
     * Synchronized so lines from several threads neither interleave in the string nor in the file.
     */
    private static synchronized void append(String tag, String msg) {
        String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + tag + ": " + msg + "\n";
        log += line;
        if (getEnableSaveLog()) {
            File dir = new File(LOG_PATH_SDCARD_DIR);
            dir.mkdirs();
            // The file is named by the current day in yyyyMMdd form, so all of one day's lines
            // share one file.
            String fileName = "iTPMS_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
            try {
                // Opened in append mode and closed after each line, so earlier lines are kept and
                // nothing stays open between calls.
                FileOutputStream fout = new FileOutputStream(new File(dir, fileName), true);
                fout.write(line.getBytes());
                fout.close();
            } catch (Exception e) {
                // Reports the failure through Log only and not through append, so a failing write
                // cannot recurse.
                Log.e(tag, "写日志失败", e);
            }
        }
    }
}
