// Replacement written for this project of the outside library com.inuker.bluetooth.library
// (only the members the app calls).
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
