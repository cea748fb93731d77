// Replacement written for this project of the outside library com.inuker.bluetooth.library
// (only the members the app calls).
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    // status 16: connected, 32: disconnected
    void onConnectStatusChanged(String mac, int status);
}
