// Replacement written for this project of the outside library com.inuker.bluetooth.library
// (only the members the app calls).
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
    // the found device, as handed out by the device list
    public final BluetoothDevice device;
    private final String mName;

    public SearchResult(BluetoothDevice device, String name) {
        this.device = device;
        mName = name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && ((SearchResult) o).getAddress().equals(getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}
