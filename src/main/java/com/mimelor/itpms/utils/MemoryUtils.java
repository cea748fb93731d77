/*
 * Ends a process by its id through android.os.Process.
 */
package com.mimelor.itpms.utils;

public class MemoryUtils {

    // 结束指定进程
    public static void killProcess(int pid) {
        android.os.Process.killProcess(pid);
    }
}
