/*
 * Hands out one BluetoothClient for the whole process, built on the first getClient call from the
 * application instance. The method is synchronized so two threads making the first call at once
 * still build only one client.
 */
package com.mimelor.itpms;

import com.inuker.bluetooth.library.BluetoothClient;
import com.mimelor.itpms.utils.ExitApplication;

/**
 * 应用唯一的蓝牙客户端
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(ExitApplication.getInstance());
        }
        return mClient;
    }
}
