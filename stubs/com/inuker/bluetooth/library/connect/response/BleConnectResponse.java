// Replacement written for this project of the outside library com.inuker.bluetooth.library
// (only the members the app calls).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    // code 0 is success; profile is null on failure
    void onResponse(int code, BleGattProfile profile);
}
